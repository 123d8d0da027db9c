/*
 * Declares an empty Fragment subclass with no members of its own.
 */
package com.daltanex.xunyi.fragments;

import android.app.Fragment;

public class StarFragment extends Fragment {

}
