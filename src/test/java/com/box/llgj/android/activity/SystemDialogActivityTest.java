/*
 * Checks the usage alert dialog. open builds it with the isGprs flag and a fixed info message. The
 * first test opens a fresh dialog for each of the three buttons, clicks it and reads which screen
 * or settings action it starts. The second checks the window-width fallback and that a non-GPRS
 * alert hides the refuel button.
 */
package com.box.llgj.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.box.llgj.R;
import com.box.llgj.android.cache.AppPreferences;
import com.box.util.DimenUtil;

@RunWith(RobolectricTestRunner.class)
public class SystemDialogActivityTest {
	private SystemDialogActivity open(boolean isGprs) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SystemDialogActivity.class)
				.putExtra("isGprs", isGprs).putExtra("info", "您2G/3G流量已使用了20M到达你设置的提醒值10M");
		return Robolectric.buildActivity(SystemDialogActivity.class, intent).setup().get();
	}

	@Test
	public void alertShowsUsageWithContinueSettingsAndRefuel() {
		int[] ids = { R.id.button_one, R.id.button_tow, R.id.button_three };
		String[] labels = { "继续使用", "设置网络", "流量加油" };
		// null means the button starts nothing; an intent with a component is compared by class
		// name, one without by its action.
		String[] opens = { null, Settings.ACTION_SETTINGS, PackageRefuelActivity.class.getName() };
		// The warning flag is set before the clicks and must be cleared once all three dialogs
		// have been used.
		AppPreferences.getInstance(RuntimeEnvironment.getApplication()).setGprsWarning(true);
		for (int i = 0; i < 3; i++) {
			SystemDialogActivity a = open(true);
			assertEquals("您2G/3G流量已使用了20M到达你设置的提醒值10M", ((TextView) a.findViewById(R.id.waring_content)).getText().toString());
			Button b = (Button) a.findViewById(ids[i]);
			assertEquals(labels[i], b.getText().toString());
			b.performClick();
			Intent next = shadowOf(a).getNextStartedActivity();
			assertEquals(opens[i], next == null ? null : next.getComponent() != null ? next.getComponent().getClassName() : next.getAction());
			// Every button, whatever it opens, also closes the dialog.
			assertTrue(a.isFinishing());
		}
		assertFalse(AppPreferences.getInstance(RuntimeEnvironment.getApplication()).isGprsWarning());
	}

	@Test
	public void zeroWidthFallsBackToDisplayAndTimeAlertHasNoRefuel() {
		// A zero screen width makes the dialog size itself from the display metrics.
		DimenUtil.screenWidth = 0; // the next test's application sets it again
		SystemDialogActivity a = open(false);
		int display = a.getResources().getDisplayMetrics().widthPixels;
		assertTrue(display > 0);
		// The window takes 94% of the display width, truncated to int: a 480-pixel display gives
		// 451.
		assertEquals((int) (display * 0.94f), a.getWindow().getAttributes().width);
		assertEquals(View.GONE, a.findViewById(R.id.button_three).getVisibility());
	}
}
