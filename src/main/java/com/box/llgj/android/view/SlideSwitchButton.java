/*
 * A two-state slider drawn as a rounded bar four thumb-bitmaps wide, labelled "Wifi" or "2G/3G" by
 * the side the thumb is on. onTouch updates position and checked on each touch event, then
 * invalidates so onDraw redraws the thumb. While dragging, the thumb follows the finger; otherwise
 * checked snaps it to one end. init loads the bitmap and fixes width and height, and onMeasure
 * reports those sizes unchanged. The listener hears only releases or cancels that flip checked,
 * and setCheck(true) forces the thumb to the right on the next draw.
 */
package com.box.llgj.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.box.util.BitmapUtil;
import com.box.llgj.R;

public class SlideSwitchButton extends View implements View.OnTouchListener
{
	private boolean checked      = true;                // 是否选中
	private boolean hasListener  = false;              // 是否监听
	private boolean dragging     = false;              // 滑动状态
	/**
	 * position holds the thumb's centre x in view coordinates, and onDraw subtracts half the
	 * bitmap width to get the thumb's left edge.
	 */
	private float position;           					  // 滑动块的x坐标
	private float downX;                 				  // 按下的x
	private OnChangedListener listener;

	private RectF rect;
	private Bitmap bitmap;

	private int width;
	private int height;

	Paint paint;

	public SlideSwitchButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	public SlideSwitchButton(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init();
	}

	private void init()
	{
		paint = new Paint();

		bitmap = BitmapUtil.loadBitmap(getContext(), R.drawable.sy_qh, true);

		// The bar is four thumbs wide, and its height adds 8 dp to the thumb height; at density 2
		// a 40 px thumb gives a 160 x 56 px view.
		width = bitmap.getWidth() * 4;
		height = bitmap.getHeight() + BitmapUtil.dpToPx(getContext(), 8);

		// checked starts true, so the initial centre sits half a thumb in from the right edge.
		if (checked)
			position = width - bitmap.getWidth() / 2;

		rect = new RectF(0, 0, width, height); // 滑块范围

		this.setOnTouchListener(this);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// The measure specs are ignored, so layout parameters cannot resize the view.
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		
		paint.setAntiAlias(true);
		
		paint.setColor(getResources().getColor(R.color.color_1ABC9C));
		paint.setStyle(Paint.Style.FILL);
		int radius = BitmapUtil.dpToPx(getContext(), 35);
		canvas.drawRoundRect(rect, radius, radius, paint);
		
		// 未选中时滑块的左边位置
		float notFocusLeftLeft   = 3;

		// 选中时滑块的左边位置
		float dragingMargin = getMeasuredWidth() - bitmap.getWidth() - BitmapUtil.dpToPx(getContext(), 4);
		// This is the thumb's left edge when checked; with width 160, thumb 40 and 4 dp = 8 px it
		// is 160 - 40 - 8 = 112.
		float dragingLeftLeft = dragingMargin;
		
		paint.setTextSize(getContext().getResources().getDimension(R.dimen.font_size_16));
		Paint.FontMetrics fontMetrics = paint.getFontMetrics();
		int textHeight = (int) (fontMetrics.descent - fontMetrics.ascent);
		paint.setColor(Color.parseColor("#FFFFFF"));
		// The baseline adds half of the height left over after the text to the text height, then
		// lifts it by 4 dp.
		int textY = textHeight + (height - textHeight)/2 - BitmapUtil.dpToPx(getContext(), 4);
		
		// The label follows the side of the bar that position is on; "Wifi" is centred in the gap
		// after one thumb width.
		if(position < getMeasuredWidth()/2){
			float dragingRightLeft = position - bitmap.getWidth()/2;
			canvas.drawText("Wifi", (dragingLeftLeft - paint.measureText("Wifi")) / 2 + bitmap.getWidth() , textY, paint);
		}else{
			float dragingRightLeft = getMeasuredWidth() - bitmap.getWidth()/2;
			canvas.drawText("2G/3G", (dragingMargin - paint.measureText("2G/3G")) / 2  , textY, paint);
		}

		/*
		 * 根据状态draw bitmap
		 * 
		 * 当是编辑状态时需要从当前滑块位置计算
		 * 
		 * 当是非编辑状态根据checked状态判断显示
		 * 
		 * checked=true:在右边
		 * 
		 * checked=false:在左边
		 * 
		 * 当checkPending=true强制设置在右边
		 * 
		 * 每次执行onDraw后checkPending=false
		 */
		float left;
		// While dragging, the left edge comes from the finger: past the right edge it pins right,
		// below zero it pins to 0, otherwise it is the centre minus half a thumb.
		if (dragging)
		{
			if (position >= getMeasuredWidth())// 大于右边界
				left = getMeasuredWidth() - bitmap.getWidth() / 2;// 设置在右边
			else if (position < 0)
				left = 0;// 小于左边界，设置在左边
			else
				left = position - bitmap.getWidth() / 2;
		}
		else
		{
			if (checked){
				canvas.drawText("2G/3G", (dragingMargin - paint.measureText("2G/3G")) / 2  , textY, paint);
				left = dragingLeftLeft;
			}
			else{
				canvas.drawText("Wifi", (dragingLeftLeft - paint.measureText("Wifi")) / 2 + bitmap.getWidth() , textY, paint);
				left = notFocusLeftLeft ;
			}
		}

		// The flag is cleared here, so the forced right placement lasts for a single draw.
		if (checkPending)
		{
			checkPending = !checkPending;
			left = dragingLeftLeft;
		}

		//边界范围处理
		if (left < 0)
			left = notFocusLeftLeft;
		else if (left > getMeasuredWidth() - bitmap.getWidth())
			left = dragingLeftLeft;

		// The thumb is drawn 4 dp from the top, which is half of the 8 dp added to the height in
		// init.
		canvas.drawBitmap(bitmap, left , BitmapUtil.dpToPx(getContext(), 4), paint);
	}

	private boolean checkPending = false;

	public boolean onTouch(View v, MotionEvent event)
	{
		switch (event.getAction())
		{

		// 按下
		case MotionEvent.ACTION_DOWN:

			// A press below or right of the view returns false without changing any state.
			if (event.getX() > v.getMeasuredWidth() || event.getY() > v.getMeasuredHeight()) return false;
			dragging = true;
			downX = event.getX();
			position = downX;
			break;

		// 滑动
		case MotionEvent.ACTION_MOVE:
			position = event.getX();
			break;

		// 松开
		case MotionEvent.ACTION_UP:
			dragging = false;
			boolean lastChecked = checked;
			// The release side is decided by the finger x; with width 160, a release at 80 or more
			// checks the switch.
			if (event.getX() >= v.getMeasuredWidth() / 2)
			{
				position = v.getMeasuredWidth() - bitmap.getWidth() / 2;
				checked = true;
			}
			else
			{
				// When unchecked, position becomes the centre minus half a thumb; onDraw only
				// reads it while dragging.
				position = position - bitmap.getWidth() / 2;
				checked = false;
			}
			// The listener fires only when the state actually changed during this gesture.
			if (hasListener && lastChecked != checked)
				listener.OnChanged(checked);
			break;

		case MotionEvent.ACTION_CANCEL:
			dragging = false;
 
			lastChecked = checked;

			// A cancel has no reliable finger x, so it decides from the last stored position
			// instead.
			if (position >= v.getMeasuredWidth() / 2)
			{
				position = v.getMeasuredWidth() - bitmap.getWidth() / 2;
				checked = true;
			}
			else
			{
				position = position - bitmap.getWidth() / 2;
				checked = false;
			}

			if (hasListener && lastChecked != checked)
				listener.OnChanged(checked);
			break;

		default:
			break;
		}

		// Every action is redrawn and consumed by returning true.
		invalidate();

		return true;
	}

	public void setOnChangedListener(OnChangedListener listener)
	{
		hasListener = true;
		this.listener = listener;
	}

	/**
	 * 设置选中状态
	 * 
	 * @param checked
	 */
	public void setCheck(boolean checked)
	{
		// checkPending mirrors checked, so only setCheck(true) forces the next draw to put the
		// thumb on the right.
		checkPending = checked;
		this.checked = checked;
		position = checked ? width - bitmap.getWidth() / 2 : 0;
	}

	public interface OnChangedListener
	{
		public void OnChanged(boolean checked);
	}
}
