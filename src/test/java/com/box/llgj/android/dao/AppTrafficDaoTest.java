/*
 * Checks AppTrafficDao's per-app daily rows. The app helper builds a row for one uid on one fixed
 * day with lastGprs 5. The test inserts, reads, updates, resets and deletes rows. It then checks
 * how queryDailyTraffic adds a system-service row for the part of today's usage the apps don't
 * cover, and sorts all rows by usage.
 */
package com.box.llgj.android.dao;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.box.llgj.android.cache.AppPreferences;
import com.box.llgj.android.entity.AppTraffic;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppTrafficDaoTest {
	private final Application app = RuntimeEnvironment.getApplication();

	private static AppTraffic app(int uid, float gprs) {
		AppTraffic t = new AppTraffic();
		t.setAppUid(uid);
		t.setAppName("pkg" + uid);
		t.setAppLabel("应用" + uid);
		t.setDate(20140312L);
		t.setGprs(gprs);
		t.setLastGprs(5);
		return t;
	}

	@Test
	public void dailyRowsRoundTripAndSystemRemainder() {
		AppTrafficDao dao = AppTrafficDao.getInstance(app);
		dao.insertTraffics(Arrays.asList(app(10001, 2048), app(10002, 512)));
		AppTraffic t = dao.queryTraffic(10001, "20140312");
		assertEquals("应用10001", t.getAppLabel());
		assertEquals(2048f, t.getGprs(), 0);
		t.setGprs(3072);
		dao.updateTraffic(10001, "20140312", t);
		// resetLastTraffic returns how many rows it changed; both rows for the day started with
		// lastGprs 5.
		assertEquals(2, dao.resetLastTraffic("20140312"));
		assertEquals(0f, dao.queryTraffic(10002, "20140312").getLastGprs(), 0);
		// 今日已用 4M：应用只占 3M（512K 不足 1024K 不列出），余下 1M 记在“系统服务”
		AppPreferences.getInstance(app).setGprsDownToday(4f);
		List<AppTraffic> day = dao.queryDailyTraffic("20140312");
		assertEquals(2, day.size());
		assertEquals(3072f, day.get(0).getGprs(), 0);
		assertEquals("系统服务", day.get(1).getAppLabel());
		assertEquals(1024f, day.get(1).getGprs(), 0);
		// Two rows are deleted, the two inserted above, so the second scenario starts from an
		// empty table.
		assertEquals(2, dao.deleteAllTraffic());
		// 差不到 1K 的几行也按流量从大到小排：系统服务 1024.75K 排在两个应用之间
		dao.insertTraffics(Arrays.asList(app(10003, 1025), app(10004, 1024.5f)));
		// 12297/4096 MB is 3074.25 KB; the apps hold 1025 + 1024.5 = 2049.5 KB, which leaves
		// 1024.75 KB for the system row.
		AppPreferences.getInstance(app).setGprsDownToday(12297f / 4096);
		day = dao.queryDailyTraffic("20140312");
		assertEquals("应用10003 系统服务 应用10004", day.get(0).getAppLabel() + " " + day.get(1).getAppLabel() + " " + day.get(2).getAppLabel());
	}
}
