/*
 * Draws a marker that follows a ViewPager. setViewPager records the pager's current page and
 * registers this view as its page listener. onPageSelected stores each new page, redraws, and
 * forwards the position to the OnCheckListener's refreshList. The other two pager callbacks are
 * left empty, so the marker jumps between slots instead of sliding during a swipe.
 */
package com.box.llgj.pageIndicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.box.llgj.android.activity.PackageRefuelActivity;

/**
 * Tab marker under the pager's tabs: the view is split into one slot per page and the current
 * page's slot is filled. Each page selection is passed to the OnCheckListener.
 */
public class PageIndicator extends View implements ViewPager.OnPageChangeListener {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private PackageRefuelActivity.OnCheckListener listener;
	private ViewPager viewPager;
	private int current;

	public PageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.parseColor("#1ABC9C"));
	}

	public void setOnPageListener(PackageRefuelActivity.OnCheckListener listener) {
		this.listener = listener;
	}

	public void setViewPager(ViewPager viewPager) {
		this.viewPager = viewPager;
		current = viewPager.getCurrentItem();
		viewPager.addOnPageChangeListener(this);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Nothing is drawn before setViewPager has been called, or while the pager has no adapter
		// or no pages, which also avoids dividing by zero.
		if (viewPager == null || viewPager.getAdapter() == null || viewPager.getAdapter().getCount() == 0)
			return;
		// Example: a 300 px wide view over 3 pages gives 100 px slots, so page 1 fills x 100 to
		// 200 over the full height.
		float slot = (float) getWidth() / viewPager.getAdapter().getCount();
		canvas.drawRect(current * slot, 0, (current + 1) * slot, getHeight(), paint);
	}

	@Override
	public void onPageSelected(int position) {
		current = position;
		invalidate();
		if (listener != null)
			listener.refreshList(position);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
