/*
 * Checks the periodic traffic broadcast while logged in with the connection way set to gprs and
 * serviceSave on. alarm sets the shadow mobile rx/tx counters, clears the record of started
 * services, sends the traffic intent and idles the main looper. The first alarm after the day's
 * counts are reset only records a baseline; later ones add the growth to today's totals, refresh
 * the notification bar, start or stop the float window to match its setting and may raise the
 * usage alert. The flow query and the traffic-set upload happen against the backend; offline the
 * upload is skipped.
 */
package com.box.llgj.android.recerver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowTrafficStats;

import com.box.llgj.R;
import com.box.llgj.android.Backend;
import com.box.llgj.android.activity.SystemDialogActivity;
import com.box.llgj.android.application.ApplicationEx;
import com.box.llgj.android.cache.AppPreferences;
import com.box.llgj.android.cache.CacheStore;
import com.box.llgj.android.entity.TrafficSet;
import com.box.llgj.android.helper.AlarmHelper;
import com.box.llgj.android.service.FloatWindowService;
import com.box.llgj.android.traffic.ShadowTrafficStatsReader;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowTrafficStatsReader.class)
public class TrafficReceiverTest {
	@Rule
	public Backend backend = new Backend();
	private final Application app = RuntimeEnvironment.getApplication();
	private AppPreferences prefs;

	@Before
	public void setUp() {
		prefs = AppPreferences.getInstance(app);
		shadowOf(app.getSystemService(TelephonyManager.class)).setSubscriberId("460030000000001");
		prefs.saveLogin(app, "18900000001");
		prefs.setServiceSave(true);
		CacheStore.getInstance(app).setConnectionNetWay("gprs");
	}

	private void alarm(int rx, int tx) {
		// Mobile byte counters come from Robolectric's ShadowTrafficStats, while per-uid counts
		// use ShadowTrafficStatsReader.
		ShadowTrafficStats.setMobileRxBytes(rx);
		ShadowTrafficStats.setMobileTxBytes(tx);
		shadowOf(app).clearStartedServices();
		app.sendBroadcast(AlarmHelper.createTrafficIntent(app));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void alarmCountsTodayQueriesUploadsAndAlerts() {
		TrafficSet set = new TrafficSet();
		set.setGprsWarning(10);
		prefs.saveTrafficSet(set);
		prefs.setGprsWarning(true);
		prefs.setNotiWindow(true);
		prefs.setFloatWindow(true);
		alarm(1000, 500);
		// type3g 1 shows the flow query reply arrived; isServiceSaved turning false shows the
		// saved settings were uploaded.
		Backend.await(() -> ApplicationEx.getInstance().getUserFlow().type3g == 1 && !prefs.isServiceSaved(app));
		// The warning value 10 from the TrafficSet appears among the uploaded parameters.
		Backend.await(() -> backend.server.requests().toString().contains("khd_llgj_setTrafficSet [\"18900000001\",\"0\",\"0\",\"1\",\"10\",\"0\"]"));
		// The first alarm only records the baseline.
		assertEquals(0f, prefs.getGprsDownToday(), 0f);

		// 3072 more rx bytes and 1024 more tx bytes give 3 and 1, so today's totals are kept in
		// units of 1024 bytes.
		alarm(1000 + 3072, 500 + 1024);
		assertEquals(3f, prefs.getGprsDownToday(), 0f);
		assertEquals(1f, prefs.getGprsUpToday(), 0f);
		assertNotNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(R.string.app_name));
		assertEquals(FloatWindowService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		Intent alert = shadowOf(app).getNextStartedActivity();
		assertEquals(SystemDialogActivity.class.getName(), alert.getComponent().getClassName());
		assertTrue(alert.getBooleanExtra("isGprs", false));
		assertTrue(alert.getStringExtra("info"), alert.getStringExtra("info").matches("您2G/3G流量已使用了.+到达你设置的提醒值10M"));
		// The warning switch is turned off once the alert is shown, so it does not fire again on
		// the next alarm.
		assertFalse(prefs.isGprsWarning());
	}

	@Test
	public void firstRunOnlySetsBaselineAndNoUploadOffline() {
		// Clearing today's counts makes the next alarm behave as a first run that only sets the
		// baseline.
		prefs.resetTodayTraffic();
		CacheStore.getInstance(app).setConnectionNetWay("noSignal");
		prefs.setFloatWindow(false);
		alarm(8192, 4096);
		assertEquals(8192f, prefs.getOldMobileRx(), 0f);
		assertEquals(0f, prefs.getGprsDownToday() + prefs.getGprsUpToday(), 0f);
		// Offline the upload is skipped, so the settings stay marked for saving.
		assertTrue(prefs.isServiceSaved(app));
		// The float window setting is off, so the alarm stops its service.
		assertEquals(FloatWindowService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}
}
