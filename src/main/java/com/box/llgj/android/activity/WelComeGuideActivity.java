/*
 * Shows three guide pages in a ViewPager, with a row of dot images below that marks the current
 * page. initViews must run before initDots because the dot count comes from the number of pages.
 * The selected dot is marked as selected and sized 100×100, and all others are unselected at
 * 90×90. onPageSelected keeps this in step through setCurrentDot, which uses mCurrentIndex to find
 * the dot to shrink.
 */
package com.box.llgj.android.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.box.util.BitmapUtil;
import com.box.llgj.R;
import com.box.llgj.android.adapter.WelcomeGuidViewPagerAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class WelComeGuideActivity extends BaseActivity implements
		OnPageChangeListener {
	private ViewPager mViewPager;
	private WelcomeGuidViewPagerAdapter mAdapter;
	// 引导视图
	private List<View> mViews;
	// 底部小点
	private ImageView[] mDots;
	// 当前位置
	private int mCurrentIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcomeguide);
		MobclickAgent.onEvent(getBaseContext(), "v3_welcom_jm");
		initViews();
		initDots();
	}

	private void initViews() {

		LayoutInflater inflater = LayoutInflater.from(this);
		mViews = new ArrayList<View>();

		// The order of these adds sets the page order, and their count sets how many dots are
		// used.
		mViews.add(inflater.inflate(R.layout.layout_welcomeguid_pager_one, null));
		mViews.add(inflater.inflate(R.layout.layout_welcomeguid_pager_two, null));
		mViews.add(inflater.inflate(R.layout.layout_welcomeguid_pager_three,
				null));

		mAdapter = new WelcomeGuidViewPagerAdapter(mViews, WelComeGuideActivity.this);

		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		mViewPager.setAdapter(mAdapter);
		mViewPager.setOnPageChangeListener(this);

	}

	private void initDots() {
		LinearLayout mDotsLinearLayout = (LinearLayout) findViewById(R.id.dotLLayout);

		mDots = new ImageView[mViews.size()];

		// 循环取得小点图片
		for (int i = 0; i < mViews.size(); i++) {
			// Assumes the first mViews.size() children of dotLLayout are ImageViews. A layout with
			// fewer children fails here.
			ImageView mImageView = (ImageView) mDotsLinearLayout.getChildAt(i);
			LayoutParams layoutParams = mImageView.getLayoutParams();
			BitmapUtil.setLayoutSize(mImageView, layoutParams, 90, 90);
			mDots[i] = mImageView;
			mDots[i].setSelected(false);// 都设为未选中
		}
		// The pager starts on page 0, so the first dot starts selected and enlarged.
		mCurrentIndex = 0;
		mDots[mCurrentIndex].setSelected(true);// 设置为选中状态
		LayoutParams layoutParams = mDots[mCurrentIndex].getLayoutParams();
		BitmapUtil.setLayoutSize(mDots[mCurrentIndex], layoutParams, 100, 100);
	}

	/**
	 * 设置当前的小点的位置
	 */
	private void setCurrentDot(int position) {
		// The same-position guard matters: without it, the code would enlarge and then shrink the
		// same dot, leaving the current page with no marked dot.
		if (position < 0 || position > mViews.size() - 1
				|| mCurrentIndex == position) {
			return;
		}
		// The new dot is enlarged before the old one is shrunk. mCurrentIndex is updated last
		// because it still points at the old dot until then.
		LayoutParams layoutParams = mDots[position].getLayoutParams();
		BitmapUtil.setLayoutSize(mDots[position], layoutParams, 100, 100);
		mDots[position].setSelected(true);
		layoutParams = mDots[mCurrentIndex].getLayoutParams();
		BitmapUtil.setLayoutSize(mDots[mCurrentIndex], layoutParams, 90, 90);
		mDots[mCurrentIndex].setSelected(false);

		mCurrentIndex = position;

	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// Only selection changes move the dots; the scroll callbacks above are left empty.
		setCurrentDot(position);
	}

	/**
	 * The body is empty, so nothing in this screen reacts to results passed to this callback.
	 */
	@Override
	protected void updateUI(String result, int requestCode, boolean error) {

	}

}
