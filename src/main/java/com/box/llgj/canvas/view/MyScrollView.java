/*
 * A ScrollView that reports its scroll position to an optional ScrollListener after each scroll
 * change.
 */
package com.box.llgj.canvas.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.box.llgj.listener.ScrollListener;

public class MyScrollView extends ScrollView {

	public MyScrollView(Context context) {
		super(context);
	}

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private ScrollListener scrollListener = null;

	public void setScrollListener(ScrollListener scrollListener) {
		this.scrollListener = scrollListener;
	}
	
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (scrollListener != null) {
			// Sends the current offsets, read after super has handled the change; with no listener
			// set, nothing is reported.
			scrollListener.onScroll(getScrollX(), getScrollY());
		}
	}
}
