/*
 * Tests the memory acceleration screen against Robolectric's activity manager. Memory info is set
 * as a share of ProcessCleaner's total, processes are listed, and the screen's figures, prompt and
 * button text are read back. In one test FreeingActivityManager replaces the stock shadow, so a
 * kill also lowers memory use and the figure after acceleration differs from the one before.
 */
package com.box.llgj.android.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

import com.box.llgj.R;
import com.box.llgj.android.Backend;
import com.box.llgj.android.helper.ProcessCleaner;

@RunWith(RobolectricTestRunner.class)
public class MobileAccelerationActivityTest {
	/** Robolectric's activity manager, where a kill frees memory as on a device: a quarter of the total stays in use. */
	@Implements(ActivityManager.class)
	public static class FreeingActivityManager extends ShadowActivityManager {
		@Implementation
		@Override
		protected void killBackgroundProcesses(String packageName) {
			super.killBackgroundProcesses(packageName);
			// After any kill, free memory is reset so that 25 % of the total stays in use.
			setMemoryInfo(inUse(0.25));
		}
	}

	/** Memory info with the given share of the total the screen reads in use. */
	static ActivityManager.MemoryInfo inUse(double share) {
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		// The total is in MB, so the free share is shifted left 20 bits into bytes: a 2048 MB
		// total at share 0.5 gives 1024 << 20. The cast truncates before the shift.
		info.availMem = (long) (new ProcessCleaner(RuntimeEnvironment.getApplication()).getTotalMemory() * (1 - share)) << 20;
		return info;
	}

	private final Context app = RuntimeEnvironment.getApplication();
	private final ShadowActivityManager am = shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE));

	private static RunningAppProcessInfo process(String name, int uid) {
		RunningAppProcessInfo p = new RunningAppProcessInfo(name, uid, null);
		p.uid = uid;
		// Every process is marked cached, the importance of a background process.
		p.importance = RunningAppProcessInfo.IMPORTANCE_CACHED;
		return p;
	}

	private MobileAccelerationActivity open() {
		return Robolectric.buildActivity(MobileAccelerationActivity.class,
				new Intent(app, MobileAccelerationActivity.class)).setup().get();
	}

	/** Hot grid 5: memory in use; "accelerate" kills another app's background process (not this app's or a system one) and reports the memory freed. */
	@Test
	@Config(shadows = FreeingActivityManager.class)
	public void acceleratesByKillingOtherBackgroundApps() {
		am.setMemoryInfo(inUse(0.5));
		// Three candidates: another app, a system process at uid 1000 and this app's own package;
		// only the first may be killed.
		am.setProcesses(Arrays.asList(process("com.example.reader", 10050), process("system", 1000), process("com.box.llgj", 10051)));
		MobileAccelerationActivity a = open();
		long total = new ProcessCleaner(app).getTotalMemory();
		TextView prompt = a.findViewById(R.id.mobile_Accelerated_prompt), button = a.findViewById(R.id.btn_acceleration);
		// Used memory is the total minus free, both in MB, followed by M.
		assertEquals(total - (inUse(0.5).availMem >> 20) + "M", ((TextView) a.findViewById(R.id.used_memory)).getText().toString());
		assertEquals("您手机状态良好，继续保持吧", prompt.getText().toString());
		button.performClick();
		assertEquals("正在加速", button.getText().toString());
		// Acceleration finishes asynchronously, so the test waits for the finished label.
		Backend.await(() -> button.getText().toString().equals("加速完成"));
		// getBackgroundPackage returns the last package passed to killBackgroundProcesses.
		assertEquals("com.example.reader", am.getBackgroundPackage());
		assertEquals("已成功清理您的内存", prompt.getText().toString());
		assertEquals(total - (inUse(0.25).availMem >> 20) + "M", ((TextView) a.findViewById(R.id.used_memory)).getText().toString());
	}

	/** More than 60 % in use: the warning instead of the good-state line. */
	@Test
	public void warnsWhenMemoryIsShort() {
		// 0.8 is above the 60 % threshold, so the warning is expected; nothing is clicked, so the
		// freeing shadow is not needed.
		am.setMemoryInfo(inUse(0.8));
		assertEquals("内存占用过多，请立即清理", ((TextView) open().findViewById(R.id.mobile_Accelerated_prompt)).getText().toString());
	}
}
