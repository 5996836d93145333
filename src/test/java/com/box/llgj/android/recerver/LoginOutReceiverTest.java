/*
 * Checks that the logout broadcast stops MonitoringService and that destroying it clears what
 * monitoring set up. Creating the service and calling ensureNotification leaves two scheduled
 * alarms and one notification. After logout the stop request is recorded, but the test still calls
 * destroy itself to run the service's teardown. It then checks that no alarms or notifications
 * remain, that FloatWindowService was stopped and that nothing was started again.
 */
package com.box.llgj.android.recerver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import com.box.llgj.android.helper.TrafficNotification;
import com.box.llgj.android.service.FloatWindowService;
import com.box.llgj.android.service.MonitoringService;

/** B10: the logout broadcast stops monitoring; its end removes alarms, notification and float window. */
@RunWith(RobolectricTestRunner.class)
public class LoginOutReceiverTest {
	@Test
	public void logoutStopsMonitoring() {
		Application app = RuntimeEnvironment.getApplication();
		ShadowApplication sa = shadowOf(app);
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		ServiceController<MonitoringService> monitor = Robolectric.buildService(MonitoringService.class).create();
		TrafficNotification.ensureNotification(app);
		assertEquals(2, shadowOf(am).getScheduledAlarms().size());
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
		// Cleared so the check at the end sees only services started after logout.
		sa.clearStartedServices();

		app.sendBroadcast(new Intent("com.box.llgj.recerver.loginoutReceiver"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(MonitoringService.class.getName(), sa.getNextStoppedService().getComponent().getClassName());
		// A stopService call is only recorded by Robolectric; destroy runs onDestroy, where the
		// alarms, notification and float window are removed.
		monitor.destroy();

		assertEquals(0, shadowOf(am).getScheduledAlarms().size());
		assertEquals(0, shadowOf(nm).getAllNotifications().size());
		assertEquals(FloatWindowService.class.getName(), sa.getNextStoppedService().getComponent().getClassName());
		// Teardown must not start any service again.
		assertNull(sa.getNextStartedService());
	}
}
