// Start command (README; not a test): runs the program under Robolectric against the backend stand-in and prints each screen.
package com.box.llgj.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.box.llgj.R;
import com.box.llgj.android.activity.StartActivity;
import com.box.llgj.android.activity.WelComeGuideActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
	@Test
	public void run() throws Exception {
		// Port 0 lets the server pick a free port, and llgj.server then carries its URL to the
		// app.
		BackendServer server = BackendServer.start(0);
		System.setProperty("llgj.server", server.url());
		// the SIM card: the IMSI of the stand-in's default subscriber
		shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId("460030000000001");
		// setup drives the activity through create, start and resume before its texts are read.
		Activity a = Robolectric.buildActivity(StartActivity.class).setup().get();
		// Each pass prints one screen and follows the activity that screen started, ending when
		// none is started within five seconds.
		while (a != null) {
			Intent next = null;
			// Idles the main looper every 50 ms, so replies posted from worker threads are
			// handled, for up to five seconds.
			for (long end = System.currentTimeMillis() + 5000; next == null && System.currentTimeMillis() < end; Thread.sleep(50)) {
				shadowOf(Looper.getMainLooper()).idle();
				next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			}
			if (a instanceof WelComeGuideActivity) // the user swipes to the last page
				((ViewPager) a.findViewById(R.id.viewpager)).setCurrentItem(2, false);
			StringBuilder b = new StringBuilder("== ").append(a.getClass().getName()).append('\n');
			System.out.println(texts(a.getWindow().getDecorView(), b));
			// The intent started by the tap replaces whatever the wait found.
			if (a instanceof WelComeGuideActivity) { // and taps its button
				a.findViewById(R.id.startLlghImg).performClick();
				next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			}
			// The next activity is built with the started intent itself, so its extras reach the
			// new screen.
			a = next == null ? null : Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		}
		server.stop();
	}

	/** the texts of the shown TextViews, in view-tree order */
	private static StringBuilder texts(View v, StringBuilder b) {
		// Empty and hidden TextViews are skipped; isShown also takes the ancestors' visibility
		// into account.
		if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0)
			b.append("   ").append(((TextView) v).getText()).append('\n');
		// Children are visited depth-first by index.
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				texts(((ViewGroup) v).getChildAt(i), b);
		return b;
	}
}
