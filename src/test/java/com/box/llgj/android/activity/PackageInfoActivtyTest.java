/*
 * Tests the package info screen. open() builds it and waits until its loading dialog is gone or
 * was never created, so the assets reply has been handled. With a known number the screen shows
 * the totals and a remaining-share bar from the flow, groups packages by PkgTypes, opens refuel
 * for a type and serves a second visit from cache. With an unknown number it shows the busy toast
 * and leaves the map null.
 */
package com.box.llgj.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.box.llgj.R;
import com.box.llgj.android.Backend;
import com.box.llgj.android.entity.TrafficInfo;
import com.box.llgj.android.entity.UserFlow;

@RunWith(RobolectricTestRunner.class)
public class PackageInfoActivtyTest {
	@Rule
	public Backend backend = new Backend();

	private PackageInfoActivty open() {
		PackageInfoActivty a = Robolectric.buildActivity(PackageInfoActivty.class,
				new Intent(RuntimeEnvironment.getApplication(), PackageInfoActivty.class)).setup().get();
		// dlg is null when the screen made no dialog, so null also ends the wait.
		Backend.await(() -> a.dlg == null || !a.dlg.isShowing());
		return a;
	}

	/** Hot grid 1: total/remaining from the flow, packages from the assets query (cached for the next visit), a tap shows them or opens refuel. */
	@Test
	public void showsPackagesAndDetails() throws Exception {
		Subscriber.bind("18900000001");
		UserFlow flow = Subscriber.loadFlow();
		PackageInfoActivty a = open();
		assertEquals("总流量：1224M", ((TextView) a.findViewById(R.id.tc_total)).getText().toString());
		assertTrue(((TextView) a.findViewById(R.id.tc_sy)).getText().toString().matches("剩余：[\\d.]+M"));
		// The bar is the remaining share as a truncated whole percent: 1224 total with 224 used
		// gives 1000 * 100 / 1224 = 81.
		assertEquals((int) ((flow.total3gFlow - flow.used3gFlow) * 100 / flow.total3gFlow),
				((ProgressBar) a.findViewById(R.id.pkg_detial_bar)).getProgress());
		// Matches the logged parameters of the assets query, ending with version 3.0.
		assertTrue(backend.server.requests().toString().contains("method=assetsQuery, phoneNumber=18900000001, v=3.0}"));
		// The monthly group exists but is empty for this number.
		assertTrue(a.mTrafficInfoMap.get(PackageInfoActivty.PkgTypes.MONTH).isEmpty());

		a.findViewById(R.id.night_image).performClick();
		// One second of looper time lets the list come into view.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		ListView list = a.findViewById(R.id.pkg_detial_list);
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals("10元1G省内夜间包月流量包", ((TrafficInfo) list.getAdapter().getItem(0)).getDiscountName());

		a.findViewById(R.id.by_image).performClick();
		Intent refuel = shadowOf(a).getNextStartedActivity();
		assertEquals(PackageRefuelActivity.class.getName(), refuel.getComponent().getClassName());
		assertEquals(2, refuel.getIntExtra("FLOW_TYPE", 0));

		// A second open must read from cache: one night package and no new request.
		int sent = backend.server.requests().size();
		assertEquals(1, open().mTrafficInfoMap.get(PackageInfoActivty.PkgTypes.NIGHT).size());
		assertEquals(sent, backend.server.requests().size());
	}

	/** A reply with a non-zero code (number unknown to the service) shows the busy message and no packages. */
	@Test
	public void busyOnFailedReply() throws Exception {
		Subscriber.bind("18900000009");
		PackageInfoActivty a = open();
		assertEquals("管家很忙，请稍后重试", ShadowToast.getTextOfLatestToast());
		// With the map unset, tapping a type opens nothing.
		assertNull(a.mTrafficInfoMap);
		a.findViewById(R.id.free_image).performClick();
		assertNull(shadowOf(a).getNextStartedActivity());
	}
}
