/*
 * Checks the ongoing notification (id R.string.app_name) that TrafficNotification keeps in the
 * status bar. A test logs in with a phone and IMSI, turns the notification-bar setting on and
 * sends the traffic alarm broadcast, then waits until flow data has arrived on ApplicationEx. Each
 * reading rebuilds the notification's RemoteViews into a fresh FrameLayout, so texts, row
 * visibility and the icon can be read from real views. The two phones are answered differently by
 * the backend, one with a night package and one without. The last test clicks the message icon and
 * checks which activity its intent starts.
 */
package com.box.llgj.android.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.box.llgj.R;
import com.box.llgj.android.Backend;
import com.box.llgj.android.activity.MainFragmentActivity;
import com.box.llgj.android.activity.NoticeCenterActivity;
import com.box.llgj.android.application.ApplicationEx;
import com.box.llgj.android.cache.AppPreferences;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TrafficNotificationTest {
	@Rule
	public Backend backend = new Backend();
	private final Application app = RuntimeEnvironment.getApplication();

	/** 登录、打开通知栏开关，流量定时广播取到流量后返回通知栏的样子 */
	private View barAfterTrafficAlarm(String phone, String imsi) {
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId(imsi);
		AppPreferences.getInstance(app).saveLogin(app, phone);
		AppPreferences.getInstance(app).setNotiWindow(true);
		app.sendBroadcast(AlarmHelper.createTrafficIntent(app));
		// flowDetais becoming non-null is the sign that the flow query reply has been stored.
		Backend.await(() -> ApplicationEx.getInstance().getUserFlow().flowDetais != null);
		return bar();
	}

	private View bar() {
		// apply builds new views from the current RemoteViews, so bar must be called again after
		// each refresh to see the new state.
		return notification().contentView.apply(app, new FrameLayout(app));
	}

	private Notification notification() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(R.string.app_name);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String icon(View v) {
		// The Robolectric bitmap description tells a bitmap created at runtime ("Bitmap (w x h)")
		// apart from one loaded from a drawable resource ("Bitmap for resource:...").
		return shadowOf(((BitmapDrawable) ((ImageView) v.findViewById(R.id.xx_img)).getDrawable()).getBitmap()).getDescription();
	}

	@Test
	public void showsRemainingNightAndBadgeAndOpensMainShell() {
		View v = barAfterTrafficAlarm("18900000001", "460030000000001");
		// Flow data is already fetched, yet the bar still shows its initial text until a refresh
		// runs.
		assertEquals("马上开启流量管家之旅", text(v, R.id.text_traffic));
		// 推送到达后刷新：流量已取到，有夜间包，两条未读
		app.sendBroadcast(AlarmHelper.createMessageMonitorIntent(app));
		// The unread count reaching 2 marks the end of the push poll, and with it the refresh of
		// the bar.
		Backend.await(() -> AppPreferences.getInstance(app).getNotiNum() == 2);
		v = bar();
		assertTrue(text(v, R.id.text_traffic).startsWith("套餐剩余"));
		assertEquals("夜间剩余1004M", text(v, R.id.text_traffic_night));
		assertEquals(View.VISIBLE, v.findViewById(R.id.nigth_rl).getVisibility());
		// A 64 x 64 bitmap built at runtime replaces the plain resource icon once there are unread
		// messages.
		assertTrue(icon(v).startsWith("Bitmap (64 x 64)"));
		assertEquals(MainFragmentActivity.class.getName(), shadowOf(notification().contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void noNightPackageNoNightRow() {
		barAfterTrafficAlarm("18900000003", "460030000000003");
		// 流量取到后的刷新（通知中心、推送都这样调用）
		TrafficNotification.updateFromFlow(AppPreferences.getInstance(app), ApplicationEx.getInstance());
		View v = bar();
		assertTrue(text(v, R.id.text_traffic).startsWith("剩余流量"));
		assertEquals(View.GONE, v.findViewById(R.id.nigth_rl).getVisibility());
		// No unread messages here, so the icon stays the resource drawable ztl_xx.
		assertEquals("Bitmap for resource:com.box.llgj:drawable/ztl_xx", icon(v));
	}

	@Test
	public void messageButtonOpensNoticeCenter() {
		// ensureNotification is called without any login or flow data, and its views are applied
		// directly.
		View v = TrafficNotification.ensureNotification(app).views.apply(app, new FrameLayout(app));
		v.findViewById(R.id.xx_img).performClick();
		// The click fires a PendingIntent; idling the main looper lets the activity start be
		// recorded before it is read.
		shadowOf(app.getMainLooper()).idle();
		assertEquals(NoticeCenterActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}
}
