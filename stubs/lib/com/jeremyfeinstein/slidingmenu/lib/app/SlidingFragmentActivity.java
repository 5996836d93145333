// Stand-in for SlidingMenu's SlidingFragmentActivity: puts the content view above the behind (menu) view.
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends FragmentActivity {
	private SlidingMenu slidingMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		slidingMenu = new SlidingMenu(this);
		super.onCreate(savedInstanceState);
	}

	public void setBehindContentView(int layoutResID) {
		slidingMenu.setMenu(getLayoutInflater().inflate(layoutResID, null));
	}

	public SlidingMenu getSlidingMenu() {
		return slidingMenu;
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// No check that a behind view was set, unlike SlidingMenu, whose onPostCreate throws
		// IllegalStateException when setBehindContentView was never called.
		ViewGroup parent = (ViewGroup) getWindow().findViewById(android.R.id.content);
		View content = parent.getChildAt(0);
		parent.removeView(content);
		slidingMenu.setContent(content);
		parent.addView(slidingMenu);
	}

	// Views of the behind view are found before it is attached too (fragments go into it during onStart).
	@Override
	public <T extends View> T findViewById(int id) {
		T view = super.findViewById(id);
		return view != null || slidingMenu.getMenu() == null ? view : slidingMenu.getMenu().<T>findViewById(id);
	}
}
