/*
 * Robolectric tests of the app-traffic ranking, opened from the left menu at position 3, each with
 * its own backend server through the Backend rule. One test seeds installed packages and today's
 * traffic rows, selects mobile data, and checks the ranked labels. The other opens the ranking
 * with nothing stored and checks the toast and the empty-state views.
 */
package com.box.llgj.android.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.ListView;

import com.box.llgj.R;
import com.box.llgj.android.Backend;
import com.box.llgj.android.cache.AppPreferences;
import com.box.llgj.android.cache.CacheStore;
import com.box.llgj.android.dao.AppTrafficDao;
import com.box.llgj.android.entity.AppTraffic;
import com.box.llgj.android.fragments.LeftMenu;
import com.box.util.DateUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppTrafficActivityTest {
	@Rule
	public Backend backend = new Backend();

	/** An installed app using the network, and today's row an earlier count left for it. */
	private static AppTraffic row(Context c, int uid, String name, String label, float gprs) {
		PackageInfo p = new PackageInfo();
		p.packageName = name;
		p.applicationInfo = new ApplicationInfo();
		p.applicationInfo.packageName = name;
		p.applicationInfo.uid = uid;
		p.requestedPermissions = new String[] { Manifest.permission.INTERNET };
		// Registers the package with Robolectric's package manager, with INTERNET among its
		// requested permissions, before its row is built.
		shadowOf(c.getPackageManager()).installPackage(p);
		AppTraffic t = new AppTraffic();
		t.setAppUid(uid);
		t.setAppName(name);
		t.setAppLabel(label);
		t.setGprs(gprs);
		// The row's date is today's yyyyMMdd digits, parsed to a Long.
		t.setDate(Long.valueOf(DateUtils.formatDate(new Date(), "yyyyMMdd")));
		return t;
	}

	/** On mobile data the ranking runs the per-app count (the JVM has no /proc/uid_stat, so it adds nothing), then lists today's apps by usage with the rest of today's use as 系统服务. */
	@Test
	public void rankingListsTodaysAppsByUsage() {
		MainFragmentActivity a = LeftMenu.open("18900000001");
		List<AppTraffic> rows = new ArrayList<AppTraffic>();
		// The rows are inserted out of order on purpose, so the expected labels show that the list
		// is sorted. The expected labels leave out 小, whose gprs value is only 500, and place 系统服务
		// between 视频 and 聊天.
		rows.add(row(a, 10102, "com.example.chat", "聊天", 512000));
		rows.add(row(a, 10101, "com.example.video", "视频", 3145728));
		rows.add(row(a, 10103, "com.example.tiny", "小", 500));
		AppTrafficDao.getInstance(a).insertTraffics(rows);
		AppPreferences.getInstance(a).setGprsUpToday(5000f);
		// Selects the mobile-data connection path that the test exercises.
		CacheStore.getInstance(a).setConnectionNetWay("gprs");
		LeftMenu.click(a, 3);
		// The ranking is filled in asynchronously, so the test waits for rankingFrame to become
		// visible before reading the adapter.
		Backend.await(() -> a.findViewById(R.id.rankingFrame).getVisibility() == View.VISIBLE);
		ListView list = (ListView) a.findViewById(R.id.list_app);
		StringBuilder labels = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			labels.append(((AppTraffic) list.getAdapter().getItem(i)).getAppLabel()).append(' ');
		assertEquals("视频 系统服务 聊天 ", labels.toString());
		assertEquals(View.GONE, a.findViewById(R.id.noRankingInfo).getVisibility());
	}

	@Test
	public void noRowsShowsNoRankingMessage() {
		MainFragmentActivity a = LeftMenu.open("18900000001");
		LeftMenu.click(a, 3);
		// With no rows, the ranking shows a toast and the noRankingInfo view, and leaves
		// rankingFrame INVISIBLE rather than GONE.
		assertEquals("没有排行榜信息", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, a.findViewById(R.id.noRankingInfo).getVisibility());
		assertEquals(View.INVISIBLE, a.findViewById(R.id.rankingFrame).getVisibility());
	}
}
