/*
 * Manages two overlay windows that are never shown together: a small floating ball and a
 * full-screen dimmed panel. All state is static (the ball view, the panel container, their layout
 * params and one cached WindowManager), so every caller shares a single ball and a single panel.
 * showFloatPanel removes the ball first. A touch outside the panel's rectangle removes the panel
 * and brings the ball back. updatePercent changes the ball's text only while the ball is attached.
 */
package com.box.llgj.android.helper;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.box.util.BitmapUtil;
import com.box.util.DimenUtil;
import com.box.llgj.R;
import com.box.llgj.android.application.ApplicationEx;
import com.box.llgj.android.entity.UserFlow;
import com.box.llgj.android.view.FloatWindowBig;
import com.box.llgj.android.view.FloatWindowSmall;

public class FloatWindowManager {

	/**
	 * Null whenever the ball is not attached; the show, hide, update and isShowing methods use
	 * this as the attached flag.
	 */
	private static FloatWindowSmall floatBall;

	private static LinearLayout floatPanel;

	private static WindowManager windowManager;

	/**
	 * Created once and kept after the ball is hidden. A reshown ball reuses this same object, and
	 * its x and y are not reset here.
	 */
	private static LayoutParams ballParams;
	
	private static LayoutParams panelParams;

	public static void showFloatBall(Context context) {
		WindowManager wm = getWindowManager(context);
		// The screen size is used only to set the ball's first position.
		int screenWidth = wm.getDefaultDisplay().getWidth();
		int screenHeight = wm.getDefaultDisplay().getHeight();
		
		if (floatBall == null){
			floatBall = new FloatWindowSmall(context);
			if (ballParams == null) {
				ballParams = new LayoutParams();
				ballParams.type = LayoutParams.TYPE_PHONE;
				ballParams.format = PixelFormat.RGBA_8888;
				ballParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE
						| LayoutParams.FLAG_NOT_TOUCH_MODAL;
				ballParams.gravity = Gravity.LEFT | Gravity.TOP;
				ballParams.width = FloatWindowSmall.windowWidth;
				ballParams.height = FloatWindowSmall.windowHeight;
				// With LEFT|TOP gravity, x equal to the screen width puts the ball at the right
				// edge. For example, a 1080x1920 screen gives x=1080 and y=960.
				ballParams.x = screenWidth;
				ballParams.y = screenHeight / 2;
			}
			wm.addView(floatBall, ballParams);
			floatBall.setParams(ballParams);
		}
	}

	public static void hideFloatBall(Context context) {
		if (floatBall != null) {
			WindowManager windowManager = getWindowManager(context);
			windowManager.removeView(floatBall);
			floatBall = null;
		}
	}

	public static void showFloatPanel(final Context context) {
		// The ball is removed first so the two overlays never show at the same time.
		hideFloatBall(context);
		WindowManager windowManager = getWindowManager(context);
		if (floatPanel == null) {
			final FloatWindowBig panel = new FloatWindowBig(context);
			LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(FloatWindowBig.windowWidth,
					FloatWindowBig.windowHeight);
			// Worked example: a 1920 px screen height, a 600 px panel and 100 dp equal to 300 px
			// give topMargin = 960 - 300 - 300 = 360. This places the panel above the vertical
			// centre.
			final int topMargin = DimenUtil.screenHeight/2 - FloatWindowBig.windowHeight/2 -BitmapUtil.dpToPx(context,100);
			linearParams.setMargins(0, topMargin, 0, 0);
			floatPanel = createContainer(context, panel, linearParams);
			floatPanel.setBackgroundDrawable(new ColorDrawable(0x99000000));
			// The listener sits on the full-screen container and checks the touch against the
			// centred panel rectangle. A 1080 px screen with an 800 px panel gives a band of
			// 140..940, so a touch at x=50 closes the panel and restores the ball. Returning false
			// leaves the event unconsumed.
			floatPanel.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					//判断点击位置是否在panel中，如果是则不关闭，否则关闭panel并显示悬浮球
					if ((event.getX() > (DimenUtil.screenWidth + FloatWindowBig.windowWidth)/2 ||
							event.getX() < (DimenUtil.screenWidth - FloatWindowBig.windowWidth)/2)||
							(event.getY() < topMargin ||
							event.getY() > (topMargin + FloatWindowBig.windowHeight))){
						hideFloatPanel(v.getContext());
						showFloatBall(v.getContext());
						return true;
					}
					return false;
				}
			});
			// These are the full-screen params set in createContainer; they are reused to add the
			// container as its own window.
			panelParams = (LayoutParams) floatPanel.getLayoutParams();
			floatPanel.setGravity(Gravity.CENTER_HORIZONTAL);
			windowManager.addView(floatPanel, panelParams);
		}
	}
	
	/** 创建铺满屏幕的容器并放入panel */
	private static LinearLayout createContainer(Context context, View panel,
			LinearLayout.LayoutParams linearParams) {
		LinearLayout containerView = new LinearLayout(context);
		// MATCH_PARENT in both directions makes the container cover the display, so the dim
		// background and the outside-touch check span the whole screen.
		LayoutParams params = new LayoutParams();
		params.x = 0;
		params.y = 0;
		params.type = LayoutParams.TYPE_PHONE;
		params.format = PixelFormat.RGBA_8888;
		params.gravity = Gravity.CENTER;
		params.width = LayoutParams.MATCH_PARENT;
		params.height = LayoutParams.MATCH_PARENT;
		containerView.addView(panel, linearParams);
		containerView.setLayoutParams(params);
		return containerView;
	}

	public static void hideFloatPanel(Context context) {
		if (floatPanel != null) {
			WindowManager windowManager = getWindowManager(context);
			windowManager.removeView(floatPanel);
			floatPanel = null;
		}
	}
	
	public static void updatePercent(Context context) {
		if (floatBall != null) {
			// 更新剩余百分比
			UserFlow userFlow = ApplicationEx.getInstanceCompat(context)
					.getUserFlow();
			// The remaining share is 100 minus the used share. For example, 300 used of 1000 gives
			// 100 - 30 = 70, which TrafficUtils.getRoundPercent then rounds.
			int percent = TrafficUtils.getRoundPercent(
					0,
					100f - 100f * userFlow.getUsed3gByType()
							/ userFlow.getTotal3gByType());
			TextView textView = (TextView) floatBall.findViewById(R.id.percent);
			textView.setText(String.valueOf(percent));
		}
	}

	public static boolean isShowing() {
		return floatBall != null || floatPanel != null;
	}

	private static WindowManager getWindowManager(Context context) {
		// Obtained from the first context passed in and reused by every later call.
		if (windowManager == null) {
			windowManager = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
		}
		return windowManager;
	}

}
