/*
 * Tests the traffic settings page on left menu item 2. The page loads the server's reminder set,
 * toggles reminders, the notification and the float window, keeps changes in AppPreferences right
 * away, and uploads the set when the user leaves. The tap helper drives the switches with raw
 * touch events near an edge, and openWithLocalSet stores a set before the page opens.
 */
package com.box.llgj.android.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.box.llgj.R;
import com.box.llgj.android.Backend;
import com.box.llgj.android.activity.MainFragmentActivity;
import com.box.llgj.android.cache.AppPreferences;
import com.box.llgj.android.entity.TrafficSet;
import com.box.llgj.android.service.FloatWindowService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TrafficSettingsFragmentTest {
	@Rule
	public Backend backend = new Backend();

	/** A tap on the switch's right half turns it on, on its left half off. */
	private static void tap(MainFragmentActivity a, int id, boolean on) {
		View v = a.findViewById(id);
		// Down and up share the same x, so the pair counts as a tap rather than a drag.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, on ? v.getMeasuredWidth() - 1 : 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, on ? v.getMeasuredWidth() - 1 : 1, 1, 0));
	}

	@Test
	public void setLoadsChangesPersistAndIsSavedOnLeaving() {
		MainFragmentActivity a = LeftMenu.open("18900000001");
		LeftMenu.click(a, 2);
		TextView type = (TextView) a.findViewById(R.id.Traffic_Alert_type);
		// The server's set arrives asynchronously with a daily reminder.
		Backend.await(() -> type.getText().toString().equals("每天"));
		a.findViewById(R.id.Month_reminder).performClick();
		assertEquals("每月", type.getText().toString());
		tap(a, R.id.traffic_set_switch, false);
		// Turning reminders off hides the detailed settings and stores 0.
		assertEquals(View.GONE, a.findViewById(R.id.all_Set_Layout).getVisibility());
		AppPreferences prefs = AppPreferences.getInstance(a);
		assertEquals(0, prefs.getReceiveTrafficSuggest());

		NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
		tap(a, R.id.infaction_switch, true);
		assertTrue(prefs.getNotiWindow());
		// The notification switch posts a notification under the app_name id; turning the switch
		// off later cancels it.
		assertNotNull(shadowOf(nm).getNotification(R.string.app_name));
		// Clears earlier service starts, so the next one checked is the float window's.
		shadowOf(a).clearStartedServices();
		tap(a, R.id.floatwindow_switch, true);
		assertTrue(prefs.getFloatWindow());
		assertEquals(FloatWindowService.class.getName(), shadowOf(a).getNextStartedService().getComponent().getClassName());
		tap(a, R.id.infaction_switch, false);
		tap(a, R.id.floatwindow_switch, false);
		assertNull(shadowOf(nm).getNotification(R.string.app_name));
		assertEquals(FloatWindowService.class.getName(), shadowOf(a).getNextStoppedService().getComponent().getClassName());

		LeftMenu.click(a, 1);
		// Leaving the page uploads the set; the prefix matches the stored state, reminders off and
		// type 3 after monthly was chosen.
		Backend.await(() -> backend.server.requests().toString().contains("khd_llgj_setTrafficSet [\"18900000001\",\"0\",\"3\","));
		assertEquals(3, prefs.getTrafficSet().getSuggestType());
	}

	/** Opens the settings page over a stored local set (reminders on) of this reminder type. */
	private static MainFragmentActivity openWithLocalSet(int suggestType) {
		MainFragmentActivity a = LeftMenu.open("18900000001");
		AppPreferences prefs = AppPreferences.getInstance(a);
		TrafficSet set = new TrafficSet();
		set.setIfSuggest(1);
		set.setSuggestType(suggestType);
		prefs.saveTrafficSet(set);
		prefs.markWarningGetType();
		LeftMenu.click(a, 2);
		return a;
	}

	@Test
	public void reminderTypeOutsideOneToThreeLeavesControls() {
		// Type 4 lies outside 1 to 3, so neither reminder is marked and the type label stays
		// empty.
		MainFragmentActivity a = openWithLocalSet(4);
		TextView type = (TextView) a.findViewById(R.id.Traffic_Alert_type);
		Backend.await(() -> backend.server.requests().toString().contains("khd_llgj_getTrafficSet"));
		assertEquals("", type.getText().toString());
		// Unchecked reminders use color_D7DCDE.
		int unchecked = a.getResources().getColor(R.color.color_D7DCDE);
		assertEquals(unchecked, ((TextView) a.findViewById(R.id.Daily_reminder)).getCurrentTextColor());
		assertEquals(unchecked, ((TextView) a.findViewById(R.id.Month_reminder)).getCurrentTextColor());
	}

	/** An edit made before the settings fetch answers is kept and uploaded on leaving. */
	@Test
	public void editBeforeFetchReplyIsKept() throws Exception {
		MainFragmentActivity a = openWithLocalSet(1);
		// The edit lands before the fetch reply; the sleep and idle let that reply be handled, and
		// the upload must still carry type 3.
		a.findViewById(R.id.Month_reminder).performClick();
		Backend.await(() -> backend.server.requests().toString().contains("khd_llgj_getTrafficSet"));
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		LeftMenu.click(a, 1);
		Backend.await(() -> backend.server.requests().toString().contains("khd_llgj_setTrafficSet [\"18900000001\",\"1\",\"3\","));
	}
}
