/*
 * Pager adapter whose page count is the size of pageViews, while each page is built on demand by
 * the listener for its position and then added to the pager.
 */
package com.box.llgj.android.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.box.llgj.android.activity.PackageRefuelActivity;

import java.util.ArrayList;

public class PageAdapter extends PagerAdapter {
	private ArrayList<View> pageViews;
	private PackageRefuelActivity.OnCheckListener listener;

	public PageAdapter(ArrayList<View> pageViews, PackageRefuelActivity.OnCheckListener listener) {
		super();
		this.pageViews = pageViews;
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return pageViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return (view == object);
	}

	@Override
	public Object instantiateItem(View container, int position) {
		View view = listener.instantiateItem(position);
		((ViewPager) container).addView(view);
		return view;
	}

	/**
	 * Removes the view stored in pageViews at that position, so a page is detached only when the
	 * listener returned that same view.
	 */
	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((pageViews.get(position)));
	}
}
