/*
 * Tests the tips page on left menu item 5: paging the tip list from the Backend rule's server,
 * caching the first page, pull-to-refresh, and opening a tip's detail. It also covers the footer
 * and no-info states when a load fails or returns nothing. XListView adds a header and a footer
 * row, which the ids helper skips.
 */
package com.box.llgj.android.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.box.llgj.R;
import com.box.llgj.android.Backend;
import com.box.llgj.android.activity.MainFragmentActivity;
import com.box.llgj.android.activity.TipsDetailActivity;
import com.box.llgj.android.cache.CacheStore;
import com.box.llgj.android.entity.Tips;
import com.box.llgj.android.view.XListView;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TipsFragmentTest {
	@Rule
	public Backend backend = new Backend();

	/** Ids of the listed tips (the adapter counts the header and footer too). */
	private static String ids(XListView list) {
		ListAdapter items = list.getAdapter();
		StringBuilder b = new StringBuilder();
		// Starts at 1 and stops before the last row, skipping the header and footer.
		for (int i = 1; i < items.getCount() - 1; i++)
			b.append(((Tips) items.getItem(i)).getId()).append(' ');
		return b.toString();
	}

	private static void touch(View v, int action, float y) {
		// Each event gets the current uptime, then 20 ms of looper time passes so the list reacts
		// before the next event.
		v.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 10, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
	}

	@Test
	public void listPagesRefreshesAndOpensDetail() throws Exception {
		MainFragmentActivity a = LeftMenu.open("18900000001");
		LeftMenu.click(a, 5);
		XListView list = (XListView) a.findViewById(R.id.tips_listview);
		Backend.await(() -> list.getAdapter().getCount() > 2);
		// The first page holds the ten newest tips, ids 12 down to 3.
		assertEquals("12 11 10 9 8 7 6 5 4 3 ", ids(list));

		// Clicking the footer view loads the next page.
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Backend.await(() -> ids(list).endsWith(" 1 "));
		// Checks the load-more request's exact arguments.
		assertTrue(backend.server.requests().toString().contains("khd_app_getTip_all [\"3\",\"2\",\"0\",\"1\"]"));
		// The cache keeps the first page: its first tip is still 12 after paging.
		assertEquals("12", CacheStore.getInstance(a).getTrafficTips().getJSONObject(0).getString("CONTENTID"));

		// A drag from 0 to 1000 pixels down in steps of 100, then a release, pulls to refresh.
		for (int y = 0; y <= 1000; y += 100)
			touch(list, y == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, y);
		touch(list, MotionEvent.ACTION_UP, 1000);
		View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		footer.performClick(); // 刷新清空列表后、回复到达前再取更多
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// After the refresh and the early load-more, the list is the first page once, with no
		// duplicate or leftover rows.
		Backend.await(() -> ids(list).equals("12 11 10 9 8 7 6 5 4 3 "));

		// Position 2 is the second tip, because position 0 is the header.
		list.performItemClick(null, 2, 0);
		Intent open = shadowOf(a).getNextStartedActivity();
		TipsDetailActivity detail = Robolectric.buildActivity(TipsDetailActivity.class, open).setup().get();
		assertEquals("视频选择标清", ((TextView) detail.findViewById(R.id.title)).getText().toString());
		// The detail loads the tip's content into the web view as data.
		assertTrue(shadowOf((WebView) detail.findViewById(R.id.webView_tips)).getLastLoadDataWithBaseURL().data
				.contains("移动网络下观看视频请选择标清画质。"));

		// 取更多失败：底部不再转圈
		backend.server.stop();
		// The same footer view is reused; once the failed load returns, its spinner must be
		// hidden.
		footer.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Backend.await(() -> footer.findViewById(R.id.xlistview_footer_progressbar).getVisibility() != View.VISIBLE);
	}

	/** Opens the tips and waits for the no-info view in place of the list. */
	private static void showsNoInfo() {
		MainFragmentActivity a = LeftMenu.open("18900000001");
		LeftMenu.click(a, 5);
		// The no-info view replaces the list.
		Backend.await(() -> a.findViewById(R.id.noRankingInfo).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, a.findViewById(R.id.tips_listview).getVisibility());
	}

	@Test
	public void failedReplyShowsNoInfo() {
		backend.server.stop();
		showsNoInfo();
	}

	@Test
	public void emptyReplyShowsNoInfo() {
		// A reply with no tips is handled like a failed one.
		backend.server.clearTips();
		showsNoInfo();
	}
}
