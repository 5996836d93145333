package com.box.llgj.android.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A GridView that measures all of its rows, for use inside a scrolling parent.
 */
public class MyGridView extends GridView {

	public MyGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
	}

	public MyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	
	}

	public MyGridView(Context context) {
		super(context);

	}

	/**
	 * Integer.MAX_VALUE >> 2 is the largest size that fits, since a MeasureSpec keeps its mode in
	 * the top two bits. With AT_MOST, the grid takes the full height of its content.
	 */
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		/**
		 * 测量出视图的宽度和高度，然后再把它们设置给它。当这个方法调用结束后，你需要使用 getMeasureWidth() 和
		 * getMeasureHeight() 方法得到宽度和高度的测量值。view.measure的整型值
		 * 可以通过对参数widthMeasureSpec和heightMeasureSpec 调用 getSize()方法得到。
		 * 当这个方法被父类调用时，它带的是由父类计算出来的参数 widthMeasureSpec和heightMeasureSpec。
		 * 父类可能会对尺寸又有自己的限定，比如一个view
		 * 的宽度不能超过父类的可用像素数。希望父类能够跟随子类的尺寸，这样通知子类可以把他们的尺寸设置得更小
		 * （增加了参与运算的变量，减小系统的开销）。
		 * 方法 makeMeasureSpec(int, int)的第二个参数可以将你的模式和尺寸信息包装在这个int型变量中。 
		 * 还有一种方法 MeasureSpec.getMode(Integer)取得模式(mode);
		 * 可选值有3种模式：UNSPECIFIED(未指定), EXACTLY(精确值: match_parent/尺寸) ,
		 * AT_MOST（最大值: wrap_content）。
		 * 
		 * 这里int类型的第一个参数指定“尺寸”，第二个参数指定“模式”。
		 */
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(
				Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}

}
