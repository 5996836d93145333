/*
 * Toggle switch whose size comes from the common_kg_bg bitmap, which also serves as the on
 * background. Each touch release anywhere on the view flips checked, redraws the view and tells
 * the listener. setChecked supplies both the listener and the starting state, and it must be
 * called before the first release, because onTouch calls the listener directly.
 */
package com.box.llgj.canvas.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.box.base.util.BitmapLoader;
import com.box.base.util.BitmapUtil;
import com.box.llgj.R;
import com.box.llgj.util.DensityUtils;

public class HorizontalSlideButton extends View implements View.OnTouchListener {

	private OnToggleListener listener;

	private Context context;

	private int width, height;

	private Drawable onBackground, offBackground;

	private Bitmap thumb;

	/**
	 * Vertical offset of the thumb from the top edge.
	 */
	private int topMargin = DensityUtils.toPixels(4);

	private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/**
	 * Callback when the ToggleButton is clicked.
	 */
	public interface OnToggleListener {

		/**
		 * Notifies that state of ToggleButton is changed.
		 * 
		 * @param view
		 *            the {@link HorizontalSlideButton} that changed state.
		 * @param activated
		 *            new state of the toggle button.
		 */
		void onToggled(View view, boolean activated);
	}

	public HorizontalSlideButton(Context context) {
		this(context, null);
	}

	public HorizontalSlideButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public HorizontalSlideButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		Bitmap bg = BitmapUtil.decodeBitmap(context, R.drawable.common_kg_bg);
		width = bg.getWidth();
		height = bg.getHeight();
		onBackground = BitmapLoader.toDrawable(context, bg);
		offBackground = BitmapUtil.getDrawable(context, R.drawable.common_icon_wxbj);
		thumb = BitmapUtil.decodeBitmap(context, R.drawable.common_kg_btn);
		setOnTouchListener(this);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// When checked, the thumb is drawn flush right with its label to the left; when unchecked,
		// flush left with its label to the right. With width 120 and thumb width 60, the labels
		// start at x 15 and x 54; with height 60 the baseline is at y 40.
		textPaint.setTextSize(DensityUtils.toPixels(30));
		if (checked) {
			onBackground.setBounds(0, 0, width, height);
			onBackground.draw(canvas);
			canvas.drawBitmap(thumb, width - thumb.getWidth(), topMargin, null);
			textPaint.setColor(context.getResources().getColor(R.color.btn_Text_color));
			canvas.drawText("已开启", thumb.getWidth() / 4, height / 1.5f, textPaint);
		} else {
			offBackground.setBounds(0, 0, width, height);
			offBackground.draw(canvas);
			canvas.drawBitmap(thumb, 0, topMargin, null);
			textPaint.setColor(context.getResources().getColor(R.color.btn_Text_color));
			canvas.drawText("已关闭", (width - thumb.getWidth()) * 0.9f, height / 1.5f, textPaint);
		}
	}

	private boolean checked;

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		// Down and move events are consumed too, because the method returns true, which keeps the
		// gesture coming here until the release.
		case MotionEvent.ACTION_UP:
			checked = !checked;
			invalidate();
			listener.onToggled(this, checked);
			break;
		}
		return true;
	}

	/**
	 * 设置默认开关状态
	 * 
	 * @param checked
	 */
	public void setChecked(OnToggleListener listener, boolean checked) {
		this.listener = listener;
		// No redraw is requested here, so the new state shows at the next draw.
		this.checked = checked;
	}

}
