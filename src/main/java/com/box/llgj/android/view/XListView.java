/*
 * Adds drag gestures to a ListView. onTouchEvent tracks finger travel, damped by OFFSET_RATIO: it
 * stretches the header while the list sits at its top, and raises the footer's bottom margin while
 * it sits at its end. On release, a header stretched past its natural height starts a refresh, and
 * a footer pulled past PULL_LOAD_MORE_DELTA starts loading; each is reported once to the
 * XListViewListener. A Scroller then animates the header or footer back, and scrollingHeader tells
 * computeScroll which of the two to drive. Callers must end each cycle with stopRefresh or
 * stopLoadMore, because the refreshing and loading flags block new triggers until then.
 */
package com.box.llgj.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Scroller;

/**
 * ListView with pull-down refresh (XListViewHeader, always item 0) and pull-up load more
 * (XListViewFooter, added as the last footer once the adapter is set).
 */
public class XListView extends ListView {

	public interface XListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/**
	 * Finger travel is divided by this, so a 90 px drag moves the header or footer by 50 px.
	 */
	private static final float OFFSET_RATIO = 1.8f;
	/**
	 * Footer bottom margin, in pixels, beyond which a release starts loading; it is also the
	 * threshold between footer states 0 and 1 during the drag.
	 */
	private static final int PULL_LOAD_MORE_DELTA = 50;
	private static final int SCROLL_DURATION = 400;

	private final Scroller scroller;
	private final XListViewHeader header;
	private final XListViewFooter footer;
	/**
	 * Natural height of the header's content, measured once. A stretch beyond it arms a refresh,
	 * and a refreshing header settles back to exactly this height.
	 */
	private final int headerHeight;
	private XListViewListener listener;
	/**
	 * Raw Y of the previous touch event, or -1 when no gesture is tracked, so the first move of a
	 * gesture counts as zero travel.
	 */
	private float lastY = -1;
	private boolean scrollingHeader;
	private boolean refreshing;
	private boolean pullLoadEnabled;
	private boolean loading;
	private boolean footerAdded;
	// 没有时间控件时保存最近刷新时间
	private String refreshTime;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		header = new XListViewHeader(context);
		View content = header.getChildAt(0);
		// Measuring with unspecified specs gives the content's wanted height before any layout
		// pass has run.
		content.measure(0, 0);
		headerHeight = content.getMeasuredHeight();
		addHeaderView(header);
		footer = new XListViewFooter(context);
		footer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// The footer starts hidden until a caller enables loading more.
		setPullLoadEnable(false);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The footer is added only on the first call, so assigning a new adapter does not stack
		// footers. It is added before the adapter is passed on to ListView.
		if (!footerAdded) {
			footerAdded = true;
			addFooterView(footer);
		}
		super.setAdapter(adapter);
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoadEnabled = enable;
		if (enable) {
			// Enabling again also clears a pending load and resets the footer to state 0.
			loading = false;
			footer.show();
			footer.setState(0);
		} else {
			footer.hide();
		}
	}

	public void setXListViewListener(XListViewListener listener) {
		this.listener = listener;
	}

	public void stopRefresh() {
		if (refreshing) {
			refreshing = false;
			resetHeaderHeight();
		}
	}

	public void stopLoadMore() {
		if (loading) {
			loading = false;
			footer.setState(0);
		}
	}

	public void setRefreshTime(String time) {
		refreshTime = time;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// deltaY is positive when the finger moves down the screen.
			float deltaY = lastY == -1 ? 0 : ev.getRawY() - lastY;
			lastY = ev.getRawY();
			// The header is resized only while item 0 is visible and the header is either already
			// stretched or being pulled down. Otherwise, an upward drag with the last item visible
			// lifts the footer.
			if (getFirstVisiblePosition() == 0 && (header.getVisiableHeight() > 0 || deltaY > 0)) {
				updateHeaderHeight(deltaY / OFFSET_RATIO);
			} else if (getLastVisiblePosition() == getCount() - 1 && (footer.getBottomMargin() > 0 || deltaY < 0)) {
				updateFooterHeight(-deltaY / OFFSET_RATIO);
			}
			break;
		default:
			// Every other action, such as up or cancel, ends the gesture and decides whether to
			// trigger anything.
			lastY = -1;
			if (getFirstVisiblePosition() == 0) {
				// Example: with headerHeight 60, a release at visible height 75 starts one
				// refresh. The header then animates back to 60 instead of 0 until stopRefresh is
				// called.
				if (header.getVisiableHeight() > headerHeight && !refreshing) {
					refreshing = true;
					header.setState(2);
					if (listener != null)
						listener.onRefresh();
				}
				resetHeaderHeight();
			} else if (getLastVisiblePosition() == getCount() - 1) {
				// Pulling the footer past 50 px and releasing has the same effect as tapping it.
				if (footer.getBottomMargin() > PULL_LOAD_MORE_DELTA)
					startLoadMore();
				resetFooterHeight();
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void updateHeaderHeight(float delta) {
		header.setVisiableHeight((int) delta + header.getVisiableHeight());
		// While refreshing, the header keeps state 2; otherwise the state is 1 when stretched past
		// headerHeight and 0 below it.
		if (!refreshing)
			header.setState(header.getVisiableHeight() > headerHeight ? 1 : 0);
		// Keeps item 0 pinned at the top while the header grows.
		setSelection(0);
	}

	// 松手后收起头部, 刷新中则停在头部高度
	private void resetHeaderHeight() {
		int height = header.getVisiableHeight();
		// There is nothing to animate when the header is collapsed, or when it is refreshing and
		// already at or below its resting height.
		if (height == 0 || (refreshing && height <= headerHeight))
			return;
		int finalHeight = refreshing ? headerHeight : 0;
		scrollingHeader = true;
		// Animates from the current height to finalHeight; computeScroll applies each intermediate
		// value.
		scroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
		invalidate();
	}

	private void updateFooterHeight(float delta) {
		int height = footer.getBottomMargin() + (int) delta;
		if (pullLoadEnabled && !loading)
			footer.setState(height > PULL_LOAD_MORE_DELTA ? 1 : 0);
		footer.setBottomMargin(height);
	}

	private void resetFooterHeight() {
		int bottomMargin = footer.getBottomMargin();
		if (bottomMargin > 0) {
			// Tells computeScroll to write bottom margins rather than header heights while this
			// animation runs.
			scrollingHeader = false;
			scroller.startScroll(0, bottomMargin, 0, -bottomMargin, SCROLL_DURATION);
			invalidate();
		}
	}

	private void startLoadMore() {
		// Guards both the click path and the release path against starting a second load while one
		// is running.
		if (!pullLoadEnabled || loading)
			return;
		loading = true;
		footer.setState(2);
		if (listener != null)
			listener.onLoadMore();
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			if (scrollingHeader)
				header.setVisiableHeight(scroller.getCurrY());
			else
				footer.setBottomMargin(scroller.getCurrY());
			// Requests another frame until the Scroller reports that the animation is complete.
			postInvalidate();
		}
		super.computeScroll();
	}
}
