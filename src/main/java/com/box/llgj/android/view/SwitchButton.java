/*
 * An on/off switch drawn as a rounded bar four knob diameters wide, with a white round knob and a
 * label: "已开启" on green when on, "已关闭" on grey when off. init fixes the sizes in dp, and onMeasure
 * reports them. Every down, move, up and cancel event stores the finger x in thumbX and calls
 * updateChecked. The state therefore follows the finger's half of the view throughout a drag, and
 * the listener can fire several times in one gesture. setChecked changes the state without telling
 * the listener.
 */
package com.box.llgj.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.box.util.DimenUtil;
import com.box.util.BitmapUtil;

public class SwitchButton extends View implements View.OnTouchListener
{
	private boolean checked      = true; // 是否选中
	private boolean hasListener  = false; // 是否监听
	private boolean touching  = false;
	
	private float thumbX; // 滑动块的x坐标
	private int   viewWidth; //控件宽
	private int   viewHeight;  //控件高
	private int   radius;      //滑动按钮的半径
	private int   centerY;     //滑动按钮的圆心Y轴坐标
	private SlideListener listener;

	private RectF rect;

	Paint paint;
	/**
	 * width is the knob diameter, and padding is the gap between the knob and the bar edges.
	 */
	int width;
	int padding;

	public SwitchButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	public SwitchButton(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(context);
	}
	
	public SwitchButton(Context context)
	{
		super(context);
		init(context);
	}

	private void init(Context context)
	{
		paint = new Paint();
		width = BitmapUtil.dpToPx(context, 52);
		padding = BitmapUtil.dpToPx(context, 5);
		
		// At density 2, width 104 and padding 10 give a 416 x 124 view with radius 52 and centerY
		// 62.
		viewWidth = width * 4;
		viewHeight = width + padding * 2;
		radius = width / 2;
		centerY = viewHeight / 2;
		thumbX = padding;
		
		rect = new RectF(0, 0, viewWidth, viewHeight); // 滑块范围

		this.setOnTouchListener(this);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		setMeasuredDimension(viewWidth, viewHeight);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		int cornerRadius = BitmapUtil.dpToPx(getContext(), 31);
		paint.setTextSize(DimenUtil.spToPx(14.0F));
		Paint.FontMetrics fontMetrics = paint.getFontMetrics();
		int textHeight = (int) (Math.abs(fontMetrics.bottom) - Math.abs(fontMetrics.top));
		int textY = (viewHeight - textHeight)/2;
		
		// These are the knob centres at each end; with the sizes above they are 416 - 62 = 354 and
		// 62.
		float rightX = viewWidth - (padding + width/2);
		float leftX  = width/2 + padding;
		float x = checked ? rightX : leftX;
		if (checked)
		{
			float textWidth = paint.measureText("已开启");
			paint.setColor(Color.parseColor("#1ABC9C"));
			canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
			paint.setColor(Color.parseColor("#FFFFFF"));
			// "已开启" is right-aligned so that it ends one and a half knob widths plus padding from
			// the right edge, clear of the knob.
			canvas.drawText("已开启", viewWidth - (width * 3/2 + padding) - textWidth, textY, paint);
		} 
		else 
		{
			paint.setColor(Color.parseColor("#d7dcde"));
			canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
			paint.setColor(Color.parseColor("#FFFFFF"));
			// "已关闭" starts just past the knob on the left end.
			canvas.drawText("已关闭", width*3/2 + padding , textY, paint);
		}
		if (touching){
			// While touching, the knob follows thumbX but is pinned to an end centre once it
			// passes either limit.
			if(thumbX > (getMeasuredWidth() - (width/2 + padding))){
				x = rightX;
			}else if(thumbX < (width/2 + padding)){
				x = leftX;
			}else{
				x = thumbX;
			}
		}
		canvas.drawCircle(x, centerY, radius, paint);
	}



	public boolean onTouch(View v, MotionEvent event)
	{
		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				touching = true;
				//超出控件范围则不处理
				float downX = event.getX();
				float downY = event.getY();
				thumbX = downX;
				// touching and thumbX are already set before this bounds check, so a rejected
				// press still leaves them changed.
				if(downX > viewWidth || downY > viewHeight){
					return false;
				}
				//设置点击/滑动的toggle和监听状态
				updateChecked(downX, downY);
				break;
			// 松开
			case MotionEvent.ACTION_UP:
				touching = false;
				float upX = event.getX();
				float upY = event.getY();
				thumbX = upX;
				updateChecked(upX, upY);
				break;
			// 滑动
			case MotionEvent.ACTION_MOVE:
				float moveX = event.getX();
				float moveY = event.getY();
				thumbX = moveX;
				// A move outside the view returns early, so there is no state update and no redraw
				// for that event.
				if(moveX > viewWidth || moveY > viewHeight){
					return false;
				}
				updateChecked(moveX, moveY);
				break;
			case MotionEvent.ACTION_CANCEL:
				touching = false;
				float cancleX = event.getX();
				float cancleY = event.getY();
				thumbX = cancleX;
				updateChecked(cancleX, cancleY);
				break;
			default: break;
		}
		invalidate();
		return true;
	}
	
	/**
	 * 设置toggle按钮状态
	 * 
	 * @param x 坐标
	 * @param y 坐标
	 */
	private void updateChecked(float x, float y){
		boolean lastChecked= checked;
		// Only the finger's half decides the state; with viewWidth 416, x = 208 is off and x = 209
		// is on. A y below the view leaves checked unchanged.
		if (x > viewWidth/2 && y <= viewHeight)
		{
			checked = true;
		}
		else if(x <= viewWidth/2 && y <= viewHeight) 
		{
			checked = false;
		}
		// The listener is called only when this event flipped the state.
		if (hasListener && lastChecked != checked)
		{
			listener.slideListener(this, checked);
		}
	}

	/**
	 * 设置改变监听
	 * 
	 * @param listener
	 */
	public void setOnChangeLisener(SlideListener listener)
	{
		hasListener = true;
		this.listener = listener;
	}
	
	/**
	 * 设置toggle按钮状态
	 * 
	 * @param b 状态
	 */
	public void setChecked(boolean b){
		// The view redraws even when the state is unchanged, and the listener is never called.
		if (this.checked != b)
		{
			this.checked = b;
		}
		invalidate();
	}

	public interface SlideListener
	{
		public void slideListener(View view, boolean checked);
	}

}
