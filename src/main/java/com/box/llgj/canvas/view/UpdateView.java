/*
 * Shows a progress value as a pie wedge swept clockwise from twelve o'clock, masked by a centre
 * circle into a ring, with the percentage in the middle. setProgress sizes the square view from a
 * dimension and must be called before anything shows, since both sizes start at 0.
 */
package com.box.llgj.canvas.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.box.llgj.R;

public class UpdateView extends View {
	
	private float viewHeight,viewWidth;
	private float sweepAngle;
	private int progress;
	
	public UpdateView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public UpdateView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public UpdateView(Context context) {
		super(context);
	}
	 @Override    
	    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {    
	         
	        super.onMeasure(widthMeasureSpec, heightMeasureSpec);    
	    }    
		    
	 @SuppressLint("DrawAllocation")
	@Override    
	    protected void onDraw(Canvas canvas) {    

		 super.onDraw(canvas);
		 
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(getResources().getColor(R.color.update_blue_color));
		canvas.drawArc(new RectF(0, 0, viewWidth, viewHeight), -90, sweepAngle, true, paint);
		
		paint.setColor(getResources().getColor(R.color.update_black_color));
		// The radius is 0.4 of the width, which leaves a ring a tenth of the width thick.
		canvas.drawCircle(viewWidth/2f, viewHeight/2f, (viewWidth-viewWidth/5f)/2f, paint);
		
		paint.setColor(Color.WHITE);
		
		paint.setTextSize(viewWidth/5f);
		canvas.drawText(progress + "%" , viewWidth/3.5f ,viewHeight/2f +(viewWidth-viewWidth/4f)/8, paint);
	 }  

	 public void setProgress(int progress){
		 viewWidth=getResources().getDimension(R.dimen.update_hight);
		 viewHeight=viewWidth;    
		 this.progress = progress;
		 // Integer division happens before the value is stored as a float, so 45 gives 162 degrees
		 // and 33 gives 118 rather than 118.8.
		 sweepAngle = this.progress*360 / 100;
		 invalidate();

	 }
	 
}
