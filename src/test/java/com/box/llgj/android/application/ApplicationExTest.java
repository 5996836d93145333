/*
 * Checks ApplicationEx start-up in two processes. The instance Robolectric creates from the
 * manifest must register itself, set DimenUtil.scale, install the crash handler, start
 * MonitoringService and create ioService. An instance built by hand, in a process named other than
 * the main one, must skip that work but still become the current instance.
 */
package com.box.llgj.android.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import com.box.llgj.android.crash.CrashHandler;
import com.box.llgj.android.service.MonitoringService;
import com.box.util.DimenUtil;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class ApplicationExTest {
	@Test
	public void startsAsManifestApplication() {
		ApplicationEx app = (ApplicationEx) RuntimeEnvironment.getApplication();
		assertSame(app, ApplicationEx.getInstance());
		// scale is the display width over 768, so a 480-pixel screen gives 0.625.
		assertEquals(app.getResources().getDisplayMetrics().widthPixels / 768f, DimenUtil.scale, 0);
		assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
		assertEquals(MonitoringService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertNotNull(app.ioService);
	}

	@Test
	public void secondaryProcessSkipsMainProcessWork() {
		Application app = RuntimeEnvironment.getApplication();
		ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo("com.box.llgj:remote", android.os.Process.myPid(), null);
		// The only listed process is a :remote one with this pid, so onCreate finds itself outside
		// the main process.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(p));
		// Cleared so that any service found afterwards could only have been started by the second
		// instance.
		shadowOf(app).clearStartedServices();
		ApplicationEx other = new ApplicationEx();
		// attach is not accessible from here, so it is called by reflection to give the hand-made
		// instance a base context before onCreate.
		ReflectionHelpers.callInstanceMethod(Application.class, other, "attach", ClassParameter.from(Context.class, app.getBaseContext()));
		other.onCreate();
		assertNull(other.ioService);
		assertNull(shadowOf(app).getNextStartedService());
		assertSame(other, ApplicationEx.getInstance());
	}
}
