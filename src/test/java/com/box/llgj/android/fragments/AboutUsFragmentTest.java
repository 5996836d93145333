/*
 * Drives the about page from the main shell's left menu to the service agreement screen, then
 * checks how that screen handles clicks. The shared helper opens the shell with a bound phone,
 * clicks menu item 8, checks the version label, taps the agreement entry and builds the agreement
 * activity from the captured intent.
 */
package com.box.llgj.android.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.box.llgj.R;
import com.box.llgj.android.Backend;
import com.box.llgj.android.activity.MainFragmentActivity;
import com.box.llgj.android.activity.ServiceAgreementActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutUsFragmentTest {
	@Rule
	public Backend backend = new Backend();

	private static ServiceAgreementActivity agreementFromAbout() {
		MainFragmentActivity a = LeftMenu.open("18900000001");
		LeftMenu.click(a, 8);
		assertEquals("版本：1.0", ((TextView) a.findViewById(R.id.about_us_version)).getText().toString());
		a.findViewById(R.id.Service_Agreement).performClick();
		// Robolectric does not start the activity itself, so the next started intent is captured
		// and built by hand.
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals(ServiceAgreementActivity.class.getName(), open.getComponent().getClassName());
		return Robolectric.buildActivity(ServiceAgreementActivity.class, open).setup().get();
	}

	@Test
	public void aboutShowsVersionAndOpensAgreement() {
		ServiceAgreementActivity s = agreementFromAbout();
		s.findViewById(R.id.btn_back).performClick();
		assertTrue(s.isFinishing());
	}

	@Test
	public void agreementIgnoresOtherViews() {
		ServiceAgreementActivity s = agreementFromAbout();
		// onClick is called directly with a view other than the back button, so nothing finishes.
		s.onClick(s.findViewById(R.id.agreement));
		assertFalse(s.isFinishing());
	}
}
