/*
 * Robolectric tests of MonitoringService's lifecycle. Creating the service registers two repeating
 * alarms, and destroying it starts it again. Once LoginOutReceiver.loggedOut is set, destroying it
 * instead leaves no alarms, stops FloatWindowService and starts nothing.
 * TrafficUtils.ensureServicesRunning starts nothing when ActivityManager already lists the service
 * as running.
 */
package com.box.llgj.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;

import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import com.box.llgj.android.helper.TrafficUtils;
import com.box.llgj.android.recerver.LoginOutReceiver;

@RunWith(RobolectricTestRunner.class)
public class MonitoringServiceTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void schedulesMessageAndTrafficAlarmsAndRestartsWhenDestroyed() {
		ServiceController<MonitoringService> service = Robolectric.buildService(MonitoringService.class).create();
		// Keying by interval makes toString list the alarms in ascending interval order, so the
		// expected string does not depend on the order the alarms were set. Two alarms with the
		// same interval would fold into one entry.
		Map<Long, String> alarms = new TreeMap<>();
		for (ScheduledAlarm a : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms())
			alarms.put(a.interval, shadowOf(a.operation).getSavedIntent().getAction());
		// Intervals are in milliseconds: 7500 is 7.5 s for the traffic action and 900000 is 15
		// minutes for the message action.
		assertEquals("{7500=com.box.llgj.recerver.trafficmonitoring, 900000=com.box.llgj.recerver.messagemonitoring}", alarms.toString());
		// Clearing here means the next started service can only come from destroy, not from
		// create.
		shadowOf(app).clearStartedServices();
		service.destroy();
		assertEquals(MonitoringService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void notStartedTwiceAndLogoutEndsIt() {
		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName(app, MonitoringService.class);
		shadowOf(app.getSystemService(ActivityManager.class)).setServices(Collections.singletonList(running));
		// Clearing first lets the following assertNull prove that ensureServicesRunning started
		// nothing.
		shadowOf(app).clearStartedServices();
		TrafficUtils.ensureServicesRunning(app);
		assertNull(shadowOf(app).getNextStartedService());

		ServiceController<MonitoringService> service = Robolectric.buildService(MonitoringService.class).create();
		LoginOutReceiver.loggedOut = true;
		service.destroy();
		// The list is still empty since the earlier clear, so neither create nor destroy started
		// any service once loggedOut was set.
		assertNull(shadowOf(app).getNextStartedService());
		assertEquals(0, shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms().size());
		assertEquals(FloatWindowService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}
}
