/*
 * Checks the app-ranking broadcast handler, which keeps one AppTraffic row per uid and day in
 * AppTrafficDao. Before each test a package holding INTERNET is installed under UID, and
 * ShadowTrafficStatsReader.uidBytes supplies its byte counter. count sets that counter, sends the
 * broadcast with an optional gprs_life_state extra and waits until today's row carries the new
 * reading as lastGprs. Between two readings taken while data is on, the growth is added to gprs.
 */
package com.box.llgj.android.recerver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import com.box.llgj.android.Backend;
import com.box.llgj.android.dao.AppTrafficDao;
import com.box.llgj.android.entity.AppTraffic;
import com.box.llgj.android.traffic.ShadowTrafficStatsReader;
import com.box.util.DateUtils;

/** B9: the app-ranking broadcast counts each INTERNET app's bytes into today's row. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowTrafficStatsReader.class)
public class AppRankingReceiverTest {
	/**
	 * The uid the installed package and the shadow byte counter share.
	 */
	private static final int UID = 10123;

	private final Context app = RuntimeEnvironment.getApplication();
	private final AppTrafficDao dao = AppTrafficDao.getInstance(app);
	private final String today = DateUtils.formatDate(new Date(), "yyyyMMdd");

	@Before
	public void installApp() {
		PackageInfo p = new PackageInfo();
		p.packageName = "com.example.browser";
		p.requestedPermissions = new String[] { "android.permission.INTERNET" };
		p.applicationInfo = new ApplicationInfo();
		p.applicationInfo.packageName = p.packageName;
		p.applicationInfo.uid = UID;
		shadowOf(app.getPackageManager()).installPackage(p);
		ShadowTrafficStatsReader.uidBytes.put(UID, 4000L);
	}

	private AppTraffic count(Boolean gprsOn, long rx) {
		ShadowTrafficStatsReader.uidBytes.put(UID, rx);
		Intent i = new Intent("com.box.llgj.recerver.apprankingpeceiver");
		if (gprsOn != null)
			i.putExtra("gprs_life_state", gprsOn);
		app.sendBroadcast(i);
		// The broadcast is handled asynchronously; lastGprs equal to the reading is the only sign
		// that this particular broadcast was processed.
		Backend.await(() -> dao.queryTraffic(UID, today) != null && dao.queryTraffic(UID, today).getLastGprs() == rx);
		return dao.queryTraffic(UID, today);
	}

	@Test
	public void countsUsageSinceBaseline() {
		// The first reading equals the 4000 baseline, so nothing is counted.
		assertEquals(0, count(false, 4000).getGprs(), 0);
		AppTraffic t = count(false, 9000);
		// 9000 - 4000 = 5000 bytes are counted against the previous reading.
		assertEquals(5000, t.getGprs(), 0);
		assertEquals("com.example.browser", t.getAppName());
		// Exactly one row for UID today: later broadcasts update the row instead of inserting
		// another.
		assertEquals(1, dao.queryDailyTraffic(today).stream().filter(a -> a.getAppUid() == UID).count());
	}

	@Test
	public void missingExtraCountsAsDataStartAndOnlyRebases() {
		count(false, 4000);
		// Without the extra the 9000 reading only becomes the new baseline and gprs stays 0; the
		// next reading adds 12000 - 9000 = 3000.
		assertEquals(0, count(null, 9000).getGprs(), 0);
		assertEquals(3000, count(false, 12000).getGprs(), 0);
	}
}
