/*
 * Draws a two-part switch the size of the 2G/3G drawable and tracks touches to decide which half
 * is chosen. onTouch records the event, updateStateFromTouch sets isLeft and the two text colors
 * from its x position, and the listener hears only real changes. onDraw picks the background image
 * from currentX, the last down or move position, so the image follows the finger while the text
 * colors follow isLeft.
 */
package com.box.llgj.canvas.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.box.base.util.BitmapUtil;
import com.box.llgj.R;
import com.box.llgj.util.DensityUtils;

/**
 * A two-state switch with 2G/3G on the left and Wifi on the right, sized to the 2G/3G drawable's
 * intrinsic size.
 */
public class HomeSlideButton extends View implements View.OnTouchListener {

	public interface OnSwitchListener {
		public void onStateChanged(boolean isLeft);
	}

	private int width, height;

	private Drawable mobileDrawable, wifiDrawable;

	TextPaint mobilePaint, wifiPaint;

	public HomeSlideButton(Context context) {
		super(context);
		init(context);
	}

	public HomeSlideButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public HomeSlideButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The size is fixed at the drawable's intrinsic size, and the parent's specs are ignored.
		setMeasuredDimension(width, height);
	}

	private void init(Context context) {
		mobilePaint = new TextPaint();
		mobilePaint.setAntiAlias(true);
		mobilePaint.setTextSize(DensityUtils.toTextSize(32));
		wifiPaint = new TextPaint();
		wifiPaint.setAntiAlias(true);
		wifiPaint.setTextSize(DensityUtils.toTextSize(32));

		// Starts with the left-state styling: 2G/3G in white and Wifi in grey.
		applyLeftStyle();

		mobileDrawable = BitmapUtil.getDrawable(context, R.drawable.ic_home_open_g);
		wifiDrawable = BitmapUtil.getDrawable(context, R.drawable.ic_home_open_w);

		width = mobileDrawable.getIntrinsicWidth();
		height = mobileDrawable.getIntrinsicHeight();

		setOnTouchListener(this);
	}

	private boolean isLeft = true;

	private boolean dragging = false;

	private float downX, currentX;

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// textTopPadding lowers both text baselines 8 dp below the vertical middle. The text x
		// positions scale with width: with width 180, 2G/3G starts at 10 and Wifi at 90 + 18 =
		// 108.
		int textTopPadding = DensityUtils.toPixels(8);
		// The image follows the finger position, not isLeft. currentX starts at 0, so the 2G/3G
		// image is drawn first.
		if (currentX < width / 2) {
			mobileDrawable.setBounds(0, 0, width, height);
			mobileDrawable.draw(canvas);
		} else {
			wifiDrawable.setBounds(0, 0, width, height);
			wifiDrawable.draw(canvas);
		}
		// 画文字
		canvas.drawText("2G/3G", width / 18, height / 2 + textTopPadding, mobilePaint);
		canvas.drawText("Wifi", width / 2 + width / 10, height / 2 + textTopPadding, wifiPaint);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		lastEvent = event;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A down outside the drawn area is not consumed and leaves the state and drawing
			// unchanged.
			if (event.getX() > width || event.getY() > height) {
				return false;
			}
			updateStateFromTouch();
			dragging = true;
			downX = event.getX();
			currentX = downX;
			break;
		case MotionEvent.ACTION_MOVE:
			// A move that leaves the area is dropped the same way, so currentX keeps its last
			// value from inside the area.
			if (event.getX() > width || event.getY() > height) {
				return false;
			}
			updateStateFromTouch();
			currentX = event.getX();
			break;
		case MotionEvent.ACTION_UP:
			// currentX is not updated on release, so the image stays where the last move put it,
			// while the state is decided by the release position.
			dragging = false;
			updateStateFromTouch();
			break;
		}
		invalidate();
		return true;
	}

	private MotionEvent lastEvent;

	private boolean hasListener = false;

	private OnSwitchListener listener;

	private void updateStateFromTouch() {
		boolean old = isLeft;
		// The halves split at width / 2: with width 200, x 100 selects Wifi and x 99 selects
		// 2G/3G. A point below the view's height changes nothing.
		if (lastEvent.getX() >= width / 2 && lastEvent.getY() <= height) {
			isLeft = false;
			wifiPaint.setColor(Color.parseColor("#ffffff"));
			wifiPaint.setShadowLayer(1, 2, 2, Color.parseColor("#888888"));
			mobilePaint.setColor(Color.parseColor("#A3A3A3"));
			mobilePaint.setShadowLayer(1, 2, 2, Color.parseColor("#ffffff"));
		}
		if (lastEvent.getX() < width / 2 && lastEvent.getY() <= height) {
			isLeft = true;
			applyLeftStyle();
		}
		// Fires only when isLeft actually flips, so repeated moves on one side do not repeat the
		// callback.
		if (hasListener && old != isLeft) {
			listener.onStateChanged(isLeft);
		}

	}

	private void applyLeftStyle() {
		mobilePaint.setColor(Color.parseColor("#ffffff"));
		mobilePaint.setShadowLayer(1, 2, 2, Color.parseColor("#888888"));
		wifiPaint.setColor(Color.parseColor("#A3A3A3"));
		wifiPaint.setShadowLayer(1, 2, 2, Color.parseColor("#ffffff"));
	}

	/**
	 * 设置监听器
	 * 
	 * @param listener
	 */
	public void setOnSwitchListener(OnSwitchListener listener) {
		// hasListener guards the callback in updateStateFromTouch.
		hasListener = true;
		this.listener = listener;
	}
}
