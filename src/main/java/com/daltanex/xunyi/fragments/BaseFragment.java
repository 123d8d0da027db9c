/*
 * Support-library fragment base whose getText gives an empty string.
 */
package com.daltanex.xunyi.fragments;

import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment{
	
	public String getText() {
		return "";
	}
	
}
