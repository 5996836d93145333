/*
 * Drives OrderConfirmActivity against the Backend rule's server and the in-memory SMS table.
 * requestCode logs PHONE in with verification required, opens the order screen for one package,
 * and waits for the application's smsObserver. Each test then inserts messages through
 * SmsTestProvider.receive and reads the code field. A fresh message from 10006 must leave exactly
 * the server's buy code there. A message from 10006 dated a minute back, or a fresh one from
 * 10010, must leave the field empty.
 */
package com.box.llgj.android.sms;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.box.llgj.R;
import com.box.llgj.android.Backend;
import com.box.llgj.android.activity.OrderConfirmActivity;
import com.box.llgj.android.application.ApplicationEx;
import com.box.llgj.android.cache.AppPreferences;
import com.box.llgj.android.entity.PackageRefuel;

/** B12: the order screen's observer fills in the buy code from the carrier's SMS received after the request. */
@RunWith(RobolectricTestRunner.class)
public class SmsObserverTest {
	private static final String PHONE = "18900000001";
	@Rule
	public Backend backend = new Backend();

	/** Opens the order screen, which asks the backend for a buy code; returns the code field. */
	private EditText requestCode() throws Exception {
		// The provider must be registered under the "sms" authority before the activity starts, so
		// the observer's queries and notifications reach the test table.
		Robolectric.setupContentProvider(SmsTestProvider.class, "sms");
		AppPreferences spu = AppPreferences.getInstance(RuntimeEnvironment.getApplication());
		spu.saveLogin(RuntimeEnvironment.getApplication(), PHONE);
		spu.setNeedVerificationCode(true);
		spu.setVerificationSmsTime(0L);
		PackageRefuel p = new PackageRefuel();
		p.setDiscountId("6");
		p.setDiscountCoding("LLB10");
		p.setDiscountPrice("10");
		ArrayList<PackageRefuel> list = new ArrayList<>();
		list.add(p);
		Intent i = new Intent(RuntimeEnvironment.getApplication(), OrderConfirmActivity.class)
				.putExtra("orderList", list).putExtra("type", "6");
		OrderConfirmActivity a = Robolectric.buildActivity(OrderConfirmActivity.class, i).setup().get();
		// Returning only once smsObserver exists ensures the messages a test inserts afterwards
		// are seen by the observer rather than missed.
		Backend.await(() -> ((ApplicationEx) a.getApplication()).smsObserver != null);
		return (EditText) a.findViewById(R.id.v_code_et);
	}

	@Test
	public void carrierSmsFillsBuyCode() throws Exception {
		EditText code = requestCode();
		// The body wraps the server's issued code in surrounding text. The assertion below needs
		// the field to hold the code alone, not the whole message.
		SmsTestProvider.receive("10006", "您的验证码为" + backend.server.buyCode(PHONE) + "，请勿泄露。", System.currentTimeMillis());
		Backend.await(() -> code.getText().length() > 0);
		assertEquals(backend.server.buyCode(PHONE), code.getText().toString());
	}

	@Test
	public void olderOrForeignSmsIsIgnored() throws Exception {
		EditText code = requestCode();
		// Dated 60000 ms (one minute) before now, so it predates the request even though the
		// sender matches.
		SmsTestProvider.receive("10006", "验证码111111", System.currentTimeMillis() - 60000);
		SmsTestProvider.receive("10010", "验证码222222", System.currentTimeMillis());
		// Nothing can be awaited when the expected result is no change, so idling the main looper
		// runs any pending observer callbacks before the field is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", code.getText().toString());
	}
}
