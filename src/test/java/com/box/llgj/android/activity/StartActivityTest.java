/*
 * Runs the splash screen against the test backend and checks where it leads and what it stores.
 * The checks cover the phone number looked up from the SIM's subscriber id, the cached ad, the
 * visit and flow records, and the ctwap probe path. freshInstall sets the subscriber id before
 * each test. splash() launches the activity and polls until the application records the next
 * started activity, then returns that activity's class name. Launches within one test share
 * preferences and the backend's request log, so later assertions see everything earlier launches
 * did.
 */
package com.box.llgj.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.box.llgj.R;
import com.box.llgj.android.Backend;
import com.box.llgj.android.application.ApplicationEx;
import com.box.llgj.android.cache.AppPreferences;
import com.box.llgj.android.entity.AdBean;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
	@Rule
	public Backend backend = new Backend();

	private final Application app = RuntimeEnvironment.getApplication();

	/** 新装的程序：SIM 卡的 IMSI 是替身中默认用户的 */
	@Before
	public void freshInstall() {
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId("460030000000001");
	}

	/** 启动闪屏，等它的 2.5 秒过去，返回它接着打开的界面 */
	private String splash() {
		Robolectric.buildActivity(StartActivity.class).setup();
		Intent[] next = new Intent[1];
		// The one-element array carries the intent out of the lambda; getNextStartedActivity
		// removes what it returns, so the first non-null hit must be kept rather than fetched
		// again.
		Backend.await(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
		return next[0].getComponent().getClassName();
	}

	@Test
	public void firstRunStoresPhoneAndAdNextRunRecordsVisitAndFlow() throws Exception {
		// With the guide flag still unset, the first launch goes to the welcome guide.
		assertEquals(WelComeGuideActivity.class.getName(), splash());
		AppPreferences prefs = AppPreferences.getInstance(app);
		assertEquals("18900000001", prefs.getAccountPhone());
		AdBean ad = DbUtils.create(app, "llgj.db").findFirst(Selector.from(AdBean.class));
		assertEquals("ad1", ad.getTPDZ());

		// Marking the guide as seen sends the second launch to the main screen, after which the
		// visit, flow and ad image requests are checked.
		prefs.setGuideActivity(true);
		assertEquals(MainFragmentActivity.class.getName(), splash());
		assertEquals(Arrays.asList("18900000001 1"), backend.server.visits());
		// The delta of 0 demands that the first flow detail's total3g equals 204800 exactly.
		assertEquals(204800f, ApplicationEx.getInstance().getUserFlow().flowDetais.get(0).total3g, 0);
		assertTrue(backend.server.requests().contains("GET /img/ad1.png {}"));
		// Across both launches the ad list is requested exactly once, so the second launch works
		// from the stored ad.
		assertEquals(1, backend.server.requests().stream().filter(r -> r.contains(" khd_app_loading_view ")).count());
	}

	@Test
	public void onCtwapTheProbeAnswersThePhone() {
		((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
		// The cursor answers only what the lookup needs: one row, index 0 for any column name, and
		// the same string for every getString.
		shadowOf(app.getContentResolver()).setCursor(Uri.parse("content://telephony/carriers/preferapn"), new BaseCursor() {
			public int getCount() { return 1; }
			public boolean moveToFirst() { return true; }
			public int getColumnIndex(String column) { return 0; }
			public String getString(int column) { return "ctwap@mycdma.cn"; }
			public void close() { }
		});
		splash();
		assertEquals("18900000001", AppPreferences.getInstance(app).getAccountPhone());
		assertTrue(backend.server.requests().contains("GET /ignore/CtwapMobileTest/proceed {}"));
		// On this path the probe supplies the number, so the IMSI lookup is never called.
		assertFalse(backend.server.requests().stream().anyMatch(r -> r.contains(" khd_llgj_getPhoneByImsi2 ")));
	}

	/** 换一张替身认识的 SIM 卡得到它自己的号码；替身不认识的 IMSI 得不到号码，首页请用户设置号码 */
	@Test
	public void eachSimGetsItsOwnNumberAndAnUnknownOneNone() {
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setSubscriberId("460030000000003");
		splash();
		AppPreferences prefs = AppPreferences.getInstance(app);
		assertEquals("18900000003", prefs.getAccountPhone());

		shadowOf(tm).setSubscriberId("460039999999999");
		splash();
		// An IMSI the backend does not know is still sent to the lookup; the phone is then marked
		// as read but stays empty, and the home screen's prompt asks the user to set a number.
		assertTrue(backend.server.requests().stream().anyMatch(r -> r.contains(" khd_llgj_getPhoneByImsi2 [\"460039999999999\"]")));
		assertTrue(prefs.isReadedPhone());
		assertEquals("", prefs.getAccountPhone());
		MainFragmentActivity home = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		assertEquals("点我设置您的号码查看流量", ((TextView) home.findViewById(R.id.flow_prompt)).getText().toString());
	}
}
