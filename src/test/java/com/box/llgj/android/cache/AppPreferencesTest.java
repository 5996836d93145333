/*
 * Checks that a saved login and flow hold only while the SIM's subscriber id stays the same. The
 * test saves a number and a flow JSON under one id and reads them back through AppPreferences and
 * CacheStore. It then changes the id and expects the login check to fail and both the phone and
 * the flow to be gone.
 */
package com.box.llgj.android.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.box.llgj.android.entity.UserFlow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppPreferencesTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void loginAndFlowHoldUntilTheSimChanges() throws Exception {
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setSubscriberId("460030000000001");
		AppPreferences prefs = AppPreferences.getInstance(app);
		prefs.saveLogin(app, "18900000001");
		// Read back, total3gFlow is 1253376, the sum of total3g 204800 and totalNight 1048576.
		String json = "{code:0,total3g:'204800',used3g:'10240',type3g:1,totalNight:'1048576',usedNight:'0',typeNight:1}";
		prefs.saveUserFlow(UserFlow.jsonToObject(json), json);
		assertTrue(prefs.checkLogin(app));
		assertEquals("18900000001", prefs.getAccountPhone());
		// 缓存里没有流量对象时，从保存的 JSON 读回
		assertEquals(1253376f, CacheStore.getInstance(app).getUserFlow(app).total3gFlow, 0);
		// 换卡：登录失效，保存的数据清掉
		shadowOf(tm).setSubscriberId("460030000000002");
		// After the swap the login check fails, and the phone and stored flow then read as empty
		// and null.
		assertFalse(prefs.checkLogin(app));
		assertEquals("", prefs.getAccountPhone());
		assertNull(CacheStore.getInstance(app).getUserFlow(app));
	}
}
