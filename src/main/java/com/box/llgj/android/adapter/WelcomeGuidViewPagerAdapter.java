/*
 * Feeds a fixed list of guide pages into a ViewPager and, for each position, sets the page's image
 * and text padding; the third page's button opens the main activity. Each page view is added to
 * the pager when instantiated and removed when destroyed, and no pager state is saved or restored.
 */
package com.box.llgj.android.adapter;

import android.content.Intent;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.box.util.BitmapUtil;
import com.box.llgj.R;
import com.box.llgj.android.activity.MainFragmentActivity;
import com.box.llgj.android.activity.WelComeGuideActivity;

import java.util.List;

public class WelcomeGuidViewPagerAdapter extends PagerAdapter {
	private final List<View> mViews;
	private final WelComeGuideActivity mActivity;

	public WelcomeGuidViewPagerAdapter(List<View> mViews,
			WelComeGuideActivity mActivity) {
		super();
		this.mViews = mViews;
		this.mActivity = mActivity;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView(mViews.get(position));

	}

	@Override
	public void finishUpdate(View container) {
	}

	@Override
	public int getCount() {
		// A null list gives zero pages.
		return mViews != null ? mViews.size() : 0;
	}

	@Override
	public Object instantiateItem(View container, int position) {
		((ViewPager) container).addView(mViews.get(position), 0);
		ImageView pagerImg = (ImageView) container.findViewById(R.id.pagerImg);
		LinearLayout pagerTextLLayout = (LinearLayout) container.findViewById(R.id.pagerTextLLayout);
		// 适配文字显示位置
		pagerTextLLayout.setPadding(BitmapUtil.scaleWidth(mActivity, 90),
				BitmapUtil.scaleHeight(mActivity, 100), 0, 0);
		// Positions 0 to 2 each get their own 516×516 image, and any other position gets only the
		// padding; only position 2 wires the start button.
		switch (position) {
		case 0:
			BitmapUtil.setImageAndSize(pagerImg, pagerImg.getLayoutParams(),
					R.drawable.yd01, 516, 516);
			break;
		case 1:
			BitmapUtil.setImageAndSize(pagerImg, pagerImg.getLayoutParams(),
					R.drawable.yd02, 516, 516);
			break;
		case 2:
			BitmapUtil.setImageAndSize(pagerImg, pagerImg.getLayoutParams(),
					R.drawable.yd03, 516, 516);
			// 跳转到主页的按钮
			Button startLlghImg = (Button) container.findViewById(R.id.startLlghImg);
			startLlghImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					goHome();
				}
			});
			break;
		}
		return mViews.get(position);
	}

	/**
	 * Starts the main activity with the boolean extra "guide" set to true, then kills the current
	 * process right after the start request.
	 */
	private void goHome() {
		// 跳转
		Intent intent = new Intent(mActivity, MainFragmentActivity.class);
		intent.putExtra("guide", true);
		mActivity.startActivity(intent);
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	/**
	 * Returning null means the pager keeps no adapter state across recreation.
	 */
	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
	public void startUpdate(View container) {
	}
}
