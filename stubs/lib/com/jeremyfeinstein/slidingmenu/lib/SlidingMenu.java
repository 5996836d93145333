// Stand-in for SlidingMenu's SlidingMenu: the menu (behind view) lies under the content, which moves aside to show it.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
	public static final int LEFT = 0;
	public static final int TOUCHMODE_MARGIN = 0;

	private View menu;
	private View content;
	private int behindOffset;
	private boolean menuShowing;
	private OnOpenedListener onOpenedListener;

	public interface OnOpenedListener {
		void onOpened();
	}

	public SlidingMenu(Context context) {
		super(context);
	}

	public void setMenu(View view) {
		menu = view;
		addView(view, 0);
		update();
	}

	public View getMenu() {
		return menu;
	}

	public void setContent(View view) {
		content = view;
		addView(view);
		update();
	}

	public void setBehindOffset(int offset) {
		behindOffset = offset;
		requestLayout();
	}

	public void setOnOpenedListener(OnOpenedListener listener) {
		onOpenedListener = listener;
	}

	// The menu is always on the left and still, with no drag, shadow width or fade: these settings change nothing here.
	public void setMode(int mode) {
	}

	public void setFadeDegree(float degree) {
	}

	public void setTouchModeAbove(int mode) {
	}

	public void setShadowDrawable(int resId) {
	}

	public void setFadeEnabled(boolean enabled) {
	}

	public void setBehindScrollScale(float scale) {
	}

	/**
	 * The animate flag is ignored: the content jumps aside at once and onOpened runs before this
	 * returns. The library's SlidingMenu instead slides the content when animate is true.
	 */
	public void showMenu(boolean animate) {
		menuShowing = true;
		update();
		if (onOpenedListener != null) onOpenedListener.onOpened();
	}

	public void showContent() {
		menuShowing = false;
		update();
	}

	public boolean isMenuShowing() {
		return menuShowing;
	}

	private void update() {
		if (menu != null) menu.setVisibility(menuShowing ? VISIBLE : INVISIBLE);
		if (content != null) content.setTranslationX(menuShowing ? getWidth() - behindOffset : 0);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (menu != null) menu.getLayoutParams().width = MeasureSpec.getSize(widthMeasureSpec) - behindOffset;
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		update();
	}
}
