/*
 * Checks the boot and shutdown broadcasts against a traffic row for the app's own uid. setUp
 * replaces the app's AsyncIoService with one that runs each task inside submit, so once send has
 * idled the main looper, every database write has finished. The row starts with gprs 100 and both
 * baselines at 4000. Boot must restart MonitoringService, re-enable the GPRS warning, mark the
 * connection as noSignal and zero the baselines. Shutdown adds the growth since the baseline only
 * while the stored connection way is gprs.
 */
package com.box.llgj.android.recerver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.util.Collections;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import com.box.external.android.service.AsyncIoService;
import com.box.llgj.android.application.ApplicationEx;
import com.box.llgj.android.cache.AppPreferences;
import com.box.llgj.android.cache.CacheStore;
import com.box.llgj.android.dao.AppTrafficDao;
import com.box.llgj.android.entity.AppTraffic;
import com.box.llgj.android.service.MonitoringService;
import com.box.llgj.android.traffic.ShadowTrafficStatsReader;
import com.box.util.DateUtils;

import common.base.async.task.Task;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowTrafficStatsReader.class)
public class BootBroadcastReceiverTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The row is keyed by this app's own uid, the one the shadow byte counter is set for below.
	 */
	private final int uid = app.getApplicationInfo().uid;
	private final String today = DateUtils.formatDate(new Date(), "yyyyMMdd");
	private AppTrafficDao dao;

	@Before
	public void setUp() {
		ApplicationEx.getInstance().ioService = new AsyncIoService() { // tasks run at once
			@Override
			public void submit(Task task, Task.Listener listener) {
				task.run(listener);
			}
		};
		dao = AppTrafficDao.getInstance(app);
		AppTraffic row = new AppTraffic();
		row.setAppUid(uid);
		row.setAppName(app.getPackageName());
		row.setAppLabel("llgj");
		// today is a yyyyMMdd string, stored in the row as a long.
		row.setDate(Long.valueOf(today));
		row.setGprs(100);
		row.setLastGprs(4000);
		row.setLastWifi(4000);
		dao.insertTraffics(Collections.singletonList(row));
	}

	private void send(String action) {
		app.sendBroadcast(new Intent(action));
		// Receivers run on the main looper; idling it processes the broadcast before the
		// assertions.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void bootReArmsAndResetsBaselinesShutdownCountsOnGprs() {
		AppPreferences prefs = AppPreferences.getInstance(app);
		prefs.setGprsWarning(false);
		// Cleared so getNextStartedService returns the service started by the boot broadcast.
		shadowOf(app).clearStartedServices();
		send(Intent.ACTION_BOOT_COMPLETED);
		assertEquals(MonitoringService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertTrue(prefs.isGprsWarning());
		assertEquals("noSignal", CacheStore.getInstance(app).getConnectionNetWay());
		// Byte counters start over after a reboot, so the 4000 baseline is reset to 0.
		assertEquals(0f, dao.queryTraffic(uid, today).getLastGprs(), 0f);

		ShadowTrafficStatsReader.uidBytes.put(uid, 1500L);
		CacheStore.getInstance(app).setConnectionNetWay("gprs");
		send(Intent.ACTION_SHUTDOWN);
		// On gprs, shutdown adds 1500 - 0 = 1500 to the existing 100, giving 1600, and 1500
		// becomes the new baseline.
		assertEquals(1600f, dao.queryTraffic(uid, today).getGprs(), 0f);
		assertEquals(1500f, dao.queryTraffic(uid, today).getLastGprs(), 0f);
	}

	@Test
	public void shutdownOffGprsCountsNothing() {
		ShadowTrafficStatsReader.uidBytes.put(uid, 9000L);
		// The connection way was never set to gprs in this test, so the 9000 reading changes
		// neither gprs nor the 4000 baseline.
		send(Intent.ACTION_SHUTDOWN);
		assertEquals(100f, dao.queryTraffic(uid, today).getGprs(), 0f);
		assertEquals(4000f, dao.queryTraffic(uid, today).getLastGprs(), 0f);
	}
}
