/*
 * Robolectric tests of DoingAreaActivity against the backend server. Before each test, the notices
 * for one number are fetched with ApiRequests.buildPush, parsed from the resultSet array, and
 * stored in NoticeDao. The tests then open the activity either from a notice's details button or
 * with an empty intent. They check the URL its WebView loads, the page served at that URL, the
 * title shown, and which notices stay in queryNotices(0). The timeout case reuses
 * FlowClubActivityTest's shared check.
 */
package com.box.llgj.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.WebView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.box.llgj.R;
import com.box.llgj.android.Backend;
import com.box.llgj.android.cache.AppPreferences;
import com.box.llgj.android.dao.NoticeDao;
import com.box.llgj.android.entity.Notice;
import com.box.llgj.android.helper.ApiRequests;

@RunWith(RobolectricTestRunner.class)
public class DoingAreaActivityTest {
	@Rule
	public Backend backend = new Backend();

	private final Context app = RuntimeEnvironment.getApplication();
	private NoticeDao dao;

	/** The number's notices polled from the stand-in and stored, as the message poll does. */
	@Before
	public void pollNotices() throws Exception {
		Subscriber.bind("18900000001");
		List<Notice> polled = new ArrayList<>();
		// The handler runs on the main looper, so replies arrive only while Backend.await idles
		// it.
		ApiRequests.buildPush(app, new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				try {
					// msg.obj is read as the raw JSON reply; any parse failure fails the setup
					// with an AssertionError.
					polled.addAll(Notice.jsonArrayTolist(new JSONObject((String) msg.obj).getJSONArray("resultSet"), 0));
				} catch (Exception e) {
					throw new AssertionError(e);
				}
			}
		}, 3, AppPreferences.getInstance(app));
		// Waits only until the first batch of notices has been parsed.
		Backend.await(() -> !polled.isEmpty());
		dao = NoticeDao.getInstance(app);
		dao.insertNotices(polled);
	}

	/**
	 * Returns the first notice of type 23 among queryNotices(0), or null when none remains.
	 */
	private Notice unreadActivityNotice() {
		for (Notice n : dao.queryNotices(0))
			if (n.getType() == 23)
				return n;
		return null;
	}

	/** Notice details "去瞧瞧" on an activity notice: its page from the stand-in, the title, and the notice marked read. */
	@Test
	public void opensNoticePageAndMarksItRead() throws Exception {
		Notice notice = unreadActivityNotice();
		NoticeDetailsActivity details = Robolectric.buildActivity(NoticeDetailsActivity.class,
				new Intent(app, NoticeDetailsActivity.class).putExtra("item", notice)).setup().get();
		// The click starts DoingAreaActivity. Its intent is taken from the details screen's shadow
		// and used to build the screen, so the notice travels with it.
		details.findViewById(R.id.notice_btn).performClick();
		DoingAreaActivity a = Robolectric.buildActivity(DoingAreaActivity.class,
				shadowOf(details).getNextStartedActivity()).setup().get();
		// Building the screen is enough for the notice to drop out of queryNotices(0).
		assertNull(unreadActivityNotice());
		WebView web = a.findViewById(R.id.doingArea);
		String url = shadowOf(web).getLastLoadedUrl();
		// activityId=2 comes from the notice, and the mobile parameter follows it in the URL.
		assertTrue(url, url.startsWith(backend.server.url() + "/activity/entrance?activityId=2&mobile="));
		String html = FlowClubActivityTest.page(url);
		assertTrue(html.contains("<h3>活动专区</h3>") && html.contains("18900000001，您好"));
		// Cuts out the text between <title> and </title>; 7 is the length of the opening tag.
		String title = html.substring(html.indexOf("<title>") + 7, html.indexOf("</title>"));
		// Robolectric does not render the page, so the title callback is fired by hand with the
		// served title.
		shadowOf(web).getWebChromeClient().onReceivedTitle(web, title);
		assertEquals("活动专区", ((TextView) a.findViewById(R.id.wv_title)).getText());
	}

	/** From the hot grid there is no url: the default entrance, and no notice is marked read. */
	@Test
	public void withoutUrlOpensEntranceAndMarksNothing() throws Exception {
		DoingAreaActivity a = Robolectric.buildActivity(DoingAreaActivity.class,
				new Intent(app, DoingAreaActivity.class)).setup().get();
		String url = shadowOf((WebView) a.findViewById(R.id.doingArea)).getLastLoadedUrl();
		// Without a notice, the URL puts mobile first and activityId=-1 after it, the reverse
		// order of the notice case.
		assertTrue(url, url.startsWith(backend.server.url() + "/activity/entrance?mobile=") && url.contains("&activityId=-1"));
		assertTrue(FlowClubActivityTest.page(url).contains("<h3>活动专区</h3>"));
		// Both stored notices still come back from queryNotices(0), so opening from the grid
		// marked none of them.
		assertEquals(2, dao.queryNotices(0).size());
	}

	@Test
	public void timeoutShowsRetryPanel() throws Exception {
		// The shared helper receives this freshly built activity and drives the timeout itself.
		FlowClubActivityTest.timeoutShowsRetryPanel(Robolectric.buildActivity(DoingAreaActivity.class,
				new Intent(app, DoingAreaActivity.class)).setup().get());
	}
}
