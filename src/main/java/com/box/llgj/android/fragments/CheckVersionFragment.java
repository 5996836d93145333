/*
 * Shows the check-version layout and nothing else: updateUI and onClick are empty, so it neither
 * handles replies nor reacts to clicks.
 */
package com.box.llgj.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.box.llgj.R;

public class CheckVersionFragment extends BaseFragment {
	/**
	 * Only delegates, so the base class singletons are still set up.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_layout_check_version,
				container, false);
		return view;
	}

	@Override
	protected void updateUI(String result, int requestId, boolean isNetError) {
		
	}

	@Override
	public void onClick(View v) {
		
	}
}
