/*
 * Checks the push-poll broadcast. The first test logs in, starts from the 60 s poll interval,
 * sends the monitor intent and treats the cached package info as the sign that the poll is done.
 * It then checks that the alarm and stored interval moved to 180 s, the package list, two stored
 * notices, the last push id and unread count of 2, and the notification (id R.string.trafficPush)
 * for the newest notice, an activity notice that opens DoingAreaActivity. A second poll must ask
 * only for pushes after id 2. Without a login, no request is sent.
 */
package com.box.llgj.android.recerver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.box.llgj.R;
import com.box.llgj.android.Backend;
import com.box.llgj.android.activity.DoingAreaActivity;
import com.box.llgj.android.cache.AppPreferences;
import com.box.llgj.android.cache.CacheStore;
import com.box.llgj.android.dao.NoticeDao;
import com.box.llgj.android.helper.AlarmHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MessageMoniRecerverTest {
	@Rule
	public Backend backend = new Backend();
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void pollStoresNoticesNotifiesAndRefreshesPackages() throws Exception {
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId("460030000000001");
		AppPreferences prefs = AppPreferences.getInstance(app);
		prefs.saveLogin(app, "18900000001");
		// 订购后的快速轮询（60 s）收到一次即放慢到 180 s
		CacheStore.getInstance(app).setPushAlarmIntervalMillis(60000L);
		// 上一条活动通知的链接还挂在通知栏上
		PendingIntent.getActivity(app, 0, new Intent(app, DoingAreaActivity.class).putExtra("url", "/activity/entrance?activityId=1"), 0);
		app.sendBroadcast(AlarmHelper.createMessageMonitorIntent(app));
		Backend.await(() -> CacheStore.getInstance(app).getMyPackagesInfo() != null);
		// The next alarm is read from the shadow AlarmManager, so the new interval must be
		// scheduled, not only stored.
		assertEquals(180000L, shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().interval);
		assertEquals(180000L, CacheStore.getInstance(app).getPushAlarmIntervalMillis());
		assertEquals("YJ10", CacheStore.getInstance(app).getMyPackagesInfo().getJSONObject(0).getString("discountCoding"));
		assertEquals(2, NoticeDao.getInstance(app).queryNotices(0).size());
		assertEquals(2L, (long) prefs.getNewPushId());
		assertEquals(2L, prefs.getNotiNum());
		// 最新一条是活动通知（type 23）：点开进活动专区
		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(R.string.trafficPush);
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(DoingAreaActivity.class.getName(), open.getComponent().getClassName());
		// The notice carries a path, prefixed here with the server url.
		assertEquals(backend.server.url() + "/activity/entrance?activityId=2", open.getStringExtra("url"));
		// 下一次只问最后一条之后的
		app.sendBroadcast(AlarmHelper.createMessageMonitorIntent(app));
		// "2" is the last push id from the previous poll, sent so that only newer pushes are
		// returned.
		Backend.await(() -> backend.server.requests().stream().anyMatch(r -> r.endsWith("khd_getpush4 [\"18900000001\",\"2\"]")));
	}

	@Test
	public void noPhoneNoRequest() throws Exception {
		app.sendBroadcast(AlarmHelper.createMessageMonitorIntent(app));
		shadowOf(app.getMainLooper()).idle();
		// A sleep rather than a condition, since the test is about a request that must never be
		// sent.
		Thread.sleep(300);
		assertTrue(backend.server.requests().isEmpty());
	}
}
