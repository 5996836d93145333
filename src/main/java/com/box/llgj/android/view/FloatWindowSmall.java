/*
 * Draws the small floating ball with the remaining-traffic percent and moves it with the finger
 * through WindowManager. A touch that moves less than 10 pixels on both axes opens the panel
 * through FloatWindowManager; a larger drag ends by snapping the ball to the left or right screen
 * edge. setParams must be called with the window's layout params before the first drag, because
 * every move writes into them.
 */
package com.box.llgj.android.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.reflect.Field;

import com.box.util.BitmapUtil;
import com.box.util.DimenUtil;
import com.box.llgj.R;
import com.box.llgj.android.application.ApplicationEx;
import com.box.llgj.android.entity.UserFlow;
import com.box.llgj.android.helper.FloatWindowManager;
import com.box.llgj.android.helper.TrafficUtils;

public class FloatWindowSmall extends LinearLayout {

	/**
	 * 记录小悬浮窗的宽度
	 */
	public static int windowWidth;

	/**
	 * 记录小悬浮窗的高度
	 */
	public static int windowHeight;

	/**
	 * 记录系统状态栏的高度
	 */
	private static int statusBarHeight;

	/**
	 * 用于更新小悬浮窗的位置
	 */
	private final WindowManager windowManager;

	/**
	 * 小悬浮窗的参数
	 */
	private WindowManager.LayoutParams layoutParams;

	/**
	 * These hold the last and the ACTION_DOWN screen positions, with Y already reduced by the
	 * status bar height, plus the touch offset inside the view.
	 */
	private float rawX;
	private float rawY;
	private float downRawX;
	private float downRawY;
	private float offsetX;
	private float offsetY;

	/**
	 * 悬浮小窗
	 * 
	 */
	public FloatWindowSmall(Context context) {
		super(context);
		windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		LayoutInflater.from(context).inflate(R.layout.float_window_small, this);
		View view = findViewById(R.id.small_window_layout);	
		BitmapUtil.setLayoutSize(view,
				view.getLayoutParams(), 102, 102);
		Drawable drawable = BitmapUtil.getDrawable(context, R.drawable.fc_100, false);
		view.setBackgroundDrawable(drawable);
		// Read after setLayoutSize, so the static size holds the scaled 102x102 design size.
		windowWidth = view.getLayoutParams().width;
		windowHeight = view.getLayoutParams().height;
		// 设置流量百分比
		UserFlow flow = ApplicationEx.getInstanceCompat(context).getUserFlow();
		// Uses the same remaining-percent formula as the big panel, shown here as plain text.
		int percent = TrafficUtils.getRoundPercent(0, 100.0F - flow.getUsed3gByType() * 100.0F / flow.getTotal3gByType());	
		TextView percentView = (TextView) findViewById(R.id.percent);
		percentView.setText(String.valueOf(percent));
	}

	/**
	 * 下面是对手触事件的处理。
	 * 
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		try {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// The offset is the finger's position inside the ball; subtracting it in
				// moveWindow keeps the same point of the ball under the finger.
				offsetX = event.getX();
				offsetY = event.getY();
				downRawX = event.getRawX();
				downRawY = event.getRawY() - getStatusBarHeight();
				rawX = event.getRawX();
				rawY = event.getRawY() - getStatusBarHeight();

				break;
			case MotionEvent.ACTION_MOVE:

				rawX = event.getRawX();
				rawY = event.getRawY() - getStatusBarHeight();
				moveWindow(true);
				break;
			case MotionEvent.ACTION_UP:

				// For example, a press at (100, 200) released at (105, 206) is a tap; a shift of
				// 10 or more on either axis counts as a drag.
				if (Math.abs((downRawX - rawX)) < 10
						&& Math.abs((downRawY - rawY)) < 10) {
					showPanel();

				} else {
					moveWindow(false);
				}

				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Returning true for every event keeps MOVE and UP events coming to this view.
		return true;
	}

	public void setParams(WindowManager.LayoutParams params) {
		layoutParams = params;
	}

	/**
	 * 更新小悬浮球的位置
	 * 
	 * @param isMove
	 *            是否移动中
	 */
	private void moveWindow(boolean isMove) {
		int x=(int) (rawX - offsetX);
		if (isMove) {
			layoutParams.x = x;
		} else if (x > (DimenUtil.screenWidth / 2)) {
			layoutParams.x = DimenUtil.screenWidth;
		} else {
			layoutParams.x = 0;
		}
		layoutParams.y = (int) (rawY - offsetY);
		windowManager.updateViewLayout(this, layoutParams);
	}

	/**
	 * 显示信息面板
	 * 
	 */
	private void showPanel() {
		FloatWindowManager.showFloatPanel(getContext());
	}


	/**
	 * 获得状态栏的高度
	 * 
	 * @return 返回状态栏高度的像素值。
	 */
	private int getStatusBarHeight() {
		// The height is cached in a static after the first success; if the reflective lookup fails
		// it stays 0, Y goes unadjusted, and the lookup is retried on the next call.
		if (statusBarHeight == 0) {
			try {
				Class<?> c = Class.forName("com.android.internal.R$dimen");
				Object o = c.newInstance();
				Field field = c.getField("status_bar_height");
				int resId = (Integer) field.get(o);
				statusBarHeight = getResources().getDimensionPixelSize(resId);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return statusBarHeight;
	}


}
