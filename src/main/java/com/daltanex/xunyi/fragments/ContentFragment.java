/*
 * Shows one of two layouts chosen by the "indicator" argument: 0 inflates the plaza layout and 1
 * the actor library layout.
 */
package com.daltanex.xunyi.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.daltanex.xunyi.R;

/**
 * 广场主界面Fragment
 *
 */
public class ContentFragment extends Fragment {
	private int fragmentIndicator;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requires an arguments Bundle; a missing "indicator" key reads as 0.
		fragmentIndicator = getArguments().getInt("indicator");	
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = null;
		// Any indicator other than 0 or 1 returns a null view, so the fragment has no UI.
		if(fragmentIndicator == 0)
			view = inflater.inflate(R.layout.fragment_plaza, null);
		else if(fragmentIndicator == 1)
			view = inflater.inflate(R.layout.fragment_actor_library, null);
		return view;
	}

	public String getText() {
		return "" + fragmentIndicator;
	}
}
