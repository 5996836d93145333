/*
 * Checks the floating ball service. setUp registers com.android.launcher3 as the home app, sets
 * UserFlow to 250 of 1000 used, puts the launcher on top and starts the service. top replaces the
 * running task list and advances the main looper by one second, so the service's timed check
 * notices which app is in front. windows lists the views added to the WindowManager: the ball is
 * the FloatWindowSmall view, and the expanded panel sits in a full-screen container. Tapping the
 * ball swaps it for the panel; a tap outside the panel or the title click swaps back; destroying
 * the service removes whatever is shown.
 */
package com.box.llgj.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import com.box.util.BitmapUtil;
import com.box.util.DimenUtil;
import com.box.llgj.R;
import com.box.llgj.android.Backend;
import com.box.llgj.android.activity.MainFragmentActivity;
import com.box.llgj.android.application.ApplicationEx;
import com.box.llgj.android.cache.AppPreferences;
import com.box.llgj.android.entity.UserFlow;
import com.box.llgj.android.view.FloatWindowSmall;

@RunWith(RobolectricTestRunner.class)
public class FloatWindowServiceTest {
	@Rule
	public Backend backend = new Backend();
	private final Application app = RuntimeEnvironment.getApplication();
	private ServiceController<FloatWindowService> service;

	@Before
	public void setUp() {
		ResolveInfo home = new ResolveInfo();
		home.activityInfo = new ActivityInfo();
		home.activityInfo.packageName = "com.android.launcher3";
		// Resolving the HOME intent to this package is what makes a launcher on top count as the
		// home screen.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
		UserFlow flow = new UserFlow();
		flow.type3g = 1;
		flow.total3gFlow = 1000;
		flow.used3gFlow = 250;
		ApplicationEx.getInstance().setUserFlow(flow);
		top("com.android.launcher3");
		service = Robolectric.buildService(FloatWindowService.class).create().startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void top(String pkg) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(pkg, pkg + ".Main");
		shadowOf(app.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(task));
		// One second of simulated time lets the service's periodic foreground check run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private List<View> windows() {
		ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(WindowManager.class));
		return wm.getViews();
	}

	/** The ball, or the screen-wide container of the panel. */
	private View window(boolean ball) {
		// A view matches when its being a FloatWindowSmall equals the flag, so false returns the
		// first non-ball window.
		for (View v : windows())
			if (v instanceof FloatWindowSmall == ball)
				return v;
		return null;
	}

	private static void tap(View v, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// Down and up at the same point and time make a tap, not a drag.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void ballOnHomeOnlyTapOpensPanelOutsideClosesStopHides() {
		View ball = window(true);
		// 1000 - 250 = 750 left of 1000, shown as 75 percent.
		assertEquals("75", ((TextView) ball.findViewById(R.id.percent)).getText().toString());
		top(app.getPackageName());
		// With this app's own package in front, the ball is hidden.
		assertTrue(windows().isEmpty());
		top("com.android.launcher3");
		// Login is set up only now, so the flow query sent when the panel opens carries this
		// phone.
		shadowOf(app.getSystemService(TelephonyManager.class)).setSubscriberId("460030000000001");
		AppPreferences.getInstance(app).saveLogin(app, "18900000001");
		tap(window(true), 5, 5);
		View panel = window(false);
		// The panel replaces the ball, so only one window is shown.
		assertEquals(1, windows().size());
		TextView remaining = (TextView) panel.findViewById(R.id.syll_tv);
		// the panel opens on the set-up flow; the reply may already be shown when the tap returns
		Backend.await(() -> !remaining.getText().toString().equals("剩余流量：0.7M"));
		assertTrue(backend.server.requests().get(0).contains("method=flowQuery, phoneNumber=18900000001"));

		TelephonyManager tm = app.getSystemService(TelephonyManager.class);
		boolean data = tm.isDataEnabled(), wifi = app.getSystemService(WifiManager.class).isWifiEnabled();
		// Each click flips mobile data or Wi-Fi; comparing against the prior state avoids
		// depending on defaults.
		panel.findViewById(R.id.gprs_tv).performClick();
		panel.findViewById(R.id.wifi_tv).performClick();
		assertEquals(!data, tm.isDataEnabled());
		assertEquals(!wifi, app.getSystemService(WifiManager.class).isWifiEnabled());
		panel.findViewById(R.id.yjjs_btn).performClick();
		assertEquals("正在加速", ((TextView) panel.findViewById(R.id.yjjs_btn)).getText().toString());
		Backend.await(() -> ShadowToast.getTextOfLatestToast() != null);
		// The toast shows either how much memory was freed or that nothing needed freeing.
		assertTrue(ShadowToast.getTextOfLatestToast().matches("本次加速清理内存\\d+M|已清理至最佳状态"));
		// Opening the app also collapses the panel back to the ball.
		panel.findViewById(R.id.top_title).performClick();
		assertEquals(MainFragmentActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertTrue(window(true) != null && window(false) == null);

		tap(window(true), 5, 5);
		// (1, 1) is the container's corner, outside the panel content, so the panel closes.
		tap(window(false), 1, 1);
		assertTrue(window(true) != null && window(false) == null);
		// The panel is open again when the service is destroyed, so teardown must remove it too.
		tap(window(true), 5, 5);
		service.destroy();
		assertTrue(windows().isEmpty());
	}

	@Test
	public void tapInsidePanelKeepsIt() {
		tap(window(true), 5, 5);
		View panel = window(false);
		// 100 dp above the screen centre lands on the panel content, so the tap must not close it
		// and the ball stays hidden.
		tap(panel, DimenUtil.screenWidth / 2, DimenUtil.screenHeight / 2 - BitmapUtil.dpToPx(app, 100));
		assertTrue(window(false) == panel && window(true) == null);
		service.destroy();
	}
}
