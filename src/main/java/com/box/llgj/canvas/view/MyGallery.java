/*
 * A Gallery that evens out fling speed: a horizontal fling faster than the threshold in either
 * direction is replaced by a fixed 1000, and every fling sets a touched flag that callers can read
 * and reset.
 */
package com.box.llgj.canvas.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Gallery;

import com.box.base.util.BitmapUtil;

public class MyGallery extends Gallery {

	public MyGallery(Context context) {
		super(context);
	}

	public MyGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	float density = BitmapUtil.density;

	/**
	 * The threshold is 20 scaled by density and rounded to pixels: density 2.0 gives 40, so a
	 * velocityX of 500 is sent as 1000 and 30 passes through unchanged.
	 */
	int flingThreshold = (int) (20.0f * density + 0.5f);

	int maxFlingVelocity = 1000;

	private boolean touched = false;

	public void setTouched(boolean touched) {
		this.touched = touched;
	}

	public boolean isTouched() {
		return touched;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		setTouched(true);
		if (velocityX > flingThreshold)
			return super.onFling(e1, e2, maxFlingVelocity, velocityY);
		if (velocityX < -flingThreshold)
			return super.onFling(e1, e2, -maxFlingVelocity, velocityY);
		return super.onFling(e1, e2, velocityX, velocityY);
	}
}
