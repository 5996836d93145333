/*
 * Draws a memory-usage gauge. The view is shorter than its circle, so only the upper part of the
 * circle shows. It paints a grey disc, then a gradient wedge whose length follows setProgress,
 * then a lighter inner disc that turns the wedge into a ring band. Text at the centre shows the
 * percentage, with a label beneath it. All sizes come from initDimensions, which only the
 * two-argument constructor calls.
 */
package com.box.llgj.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

import com.box.util.BitmapUtil;
import com.box.llgj.R;

public class MobileAccelerationView extends View {

	private int width; // 最大宽
	private int height; // 最大高

	private String percentText = "";
	private int titleTextSize;
	private int labelTextSize;

	private int ringSize, innerRadius;
	private float sweepAngle;

	/**
	 * Angle below the horizontal at which the circle's edge meets the view's bottom edge.
	 */
	double angleRadians;
	int angleDegrees;
	double verticalOffset;

	public MobileAccelerationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.initDimensions(context);
	}

	public MobileAccelerationView(Context context) {
		super(context);

	}

	public MobileAccelerationView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	private void initDimensions(Context context) {
		titleTextSize = (int) context.getResources().getDimension(R.dimen.font_size_28);
		labelTextSize = (int) context.getResources().getDimension(R.dimen.font_size_16);
		ringSize = BitmapUtil.scaleHeight(context, 595);
		width = BitmapUtil.scaleWidth(context, 515);
		height = BitmapUtil.scaleHeight(context, 352);
		innerRadius = (width - BitmapUtil.scaleHeight(context, 70)) / 2;
		// The centre sits at ringSize/2, so this is the distance from the centre down to the
		// bottom edge. If the scaled sizes were 515, 352 and 595, it would be 352 - 297.5 = 54.5,
		// asin(54.5 / 257.5) would be about 12.2 degrees, and angleDegrees would be 12.
		verticalOffset = height - (float) ringSize / 2.0f;
		angleRadians = Math.asin(verticalOffset / (width / 2.0f));
		angleDegrees = (int) Math.round(Math.toDegrees(angleRadians));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Ignores the parent's measure specs and always takes the fixed scaled size.
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		Paint paint = new Paint();

		int centerX = width / 2;
		int centerY = ringSize / 2;

		paint.setAntiAlias(true);
		paint.setColor(Color.parseColor("#CFCFCF"));
		paint.setStyle(Paint.Style.FILL);
		canvas.drawCircle(centerX, centerY, width / 2, paint);

		int[] colors = { Color.parseColor("#ffa646"), Color.parseColor("#4DE94A"),
				Color.parseColor("#ffa646") };

		// With null positions, the three colours spread evenly around the centre: orange at 3
		// o'clock, green at 9 o'clock, and orange again at 3 o'clock.
		SweepGradient sweepGradient = new SweepGradient(centerX, centerY, colors, null);
		paint.setShader(sweepGradient);

		// The start angle is 10 degrees below the visible left edge, which is why 10 is added to
		// the sweep. With angleDegrees 12, the wedge starts at -202 degrees, and at rate 0 it ends
		// exactly at the visible edge.
		canvas.drawArc(new RectF(1, centerY - width / 2 - 1, width - 1, centerY - width
				/ 2 + width - 1), -(angleDegrees + 190), (10 + sweepAngle), true, paint);
		// The shader is cleared so the solid colours below take effect.
		paint.setShader(null);

		paint.setColor(Color.parseColor("#EFEFEF"));
		canvas.drawCircle(centerX, centerY, innerRadius, paint); // 小圆

		paint.setColor(Color.parseColor("#1ABC9C"));
		paint.setTextSize(titleTextSize);
		int textWidth = (int) paint.measureText(percentText);
		canvas.drawText(percentText, (width - textWidth) / 2, height * 2 / 3, paint);

		paint.setColor(Color.parseColor("#CFCFCF"));
		paint.setTextSize(labelTextSize);
		textWidth = (int) paint.measureText("已用内存");
		canvas.drawText("已用内存", (width - textWidth) / 2, height - BitmapUtil.scaleHeight(getContext(), 33),
				paint);
	}

	/**
	 * 传入0-1
	 *
	 * @param rate
	 */
	public void setProgress(float rate) {
		int percent = (int) (100 * rate);
		percentText = String.valueOf(percent) + "%";
		// For example, with angleDegrees 12 and rate 0.5, this gives "50%" and a sweep of 224 *
		// 0.5 = 112 degrees. postInvalidate makes the call usable from any thread.
		sweepAngle = (float) (2 * angleDegrees + 200) * rate;

		postInvalidate();
	}

}
