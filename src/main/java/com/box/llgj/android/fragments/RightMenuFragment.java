/*
 * Inflates the static right-menu layout and reports its page start and end to Umeng analytics
 * under the class's full name; it handles no clicks, requests or state.
 */
package com.box.llgj.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.box.llgj.R;
import com.umeng.analytics.MobclickAgent;

public class RightMenuFragment extends BaseFragment{

	@Override
	protected void updateUI(String result, int action_request, boolean isError) {

	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_layout_rightmenu, container,
				false);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Only the page is reported here; unlike the other fragments, this one makes no
		// MobclickAgent.onResume session call.
		MobclickAgent.onPageStart(RightMenuFragment.class.getName());
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(RightMenuFragment.class.getName());
	}
}
