/*
 * Runs the order confirmation screen end to end. open() reaches it through the refuel shop's LLB10
 * cell, then waits for the code-sent toast, because the screen requests a buy code on entry. setUp
 * registers the SMS provider, binds the number and makes the server require a code, so it must run
 * before open(). One test feeds the code by SMS, confirms, and checks the transit request, the
 * alarm and the refresh; the other covers empty and wrong codes, a countdown restart and an
 * emptied list. field() reads private timers by reflection so they can be cancelled.
 */
package com.box.llgj.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Timer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowToast;

import com.box.llgj.R;
import com.box.llgj.android.Backend;
import com.box.llgj.android.application.ApplicationEx;
import com.box.llgj.android.cache.CacheStore;
import com.box.llgj.android.recerver.MessageMoniRecerver;
import com.box.llgj.android.sms.SmsTestProvider;

@RunWith(RobolectricTestRunner.class)
public class OrderConfirmActivityTest {
	private static final String PHONE = "18900000001";

	@Rule
	public Backend backend = new Backend();

	@Before
	public void setUp() throws Exception {
		// The screen reads incoming SMS through the sms authority, which SmsTestProvider serves
		// here.
		Robolectric.setupContentProvider(SmsTestProvider.class, "sms");
		Subscriber.bind(PHONE);
		backend.server.setFlag(PHONE, "requireValidCode", true);
	}

	/** The order screen as refuel opens it for 10元100M (LLB10); its buy code is requested on entry. */
	private OrderConfirmActivity open() {
		PackageRefuelActivity shop = PackageRefuelActivityTest.open().get();
		// Page 0, sub-category 1, cell 0 of the shop is the LLB10 package.
		PackageRefuelActivityTest.cell(shop, 0, 1, 0).performClick();
		OrderConfirmActivity a = Robolectric.buildActivity(OrderConfirmActivity.class,
				shadowOf(shop).getNextStartedActivity()).setup().get();
		Backend.await(() -> "验证码短信已发送".equals(ShadowToast.getTextOfLatestToast()));
		return a;
	}

	/** Code by SMS, the order through the transit (code encrypted), the package added; then the message alarm and the refreshes. */
	@Test
	public void ordersWithSmsCode() throws Exception {
		// Read before ordering, so the last check can expect exactly 100 M more.
		float before = Subscriber.loadFlow().total3gFlow;
		OrderConfirmActivity a = open();
		assertEquals(2, ((ListView) a.findViewById(R.id.order_detial)).getCount());
		assertEquals("10.00 1", ((TextView) a.findViewById(R.id.total_price_tv)).getText() + " "
				+ ((TextView) a.findViewById(R.id.total_num_tv)).getText());
		assertEquals(a.getString(R.string.desc6), ((TextView) a.findViewById(R.id.order_sm)).getText().toString());
		String code = backend.server.buyCode(PHONE);
		// The code arrives only by SMS from 10006; the screen must parse it into the field,
		// because the test never types it.
		SmsTestProvider.receive("10006", "您的订购验证码为" + code + "，5分钟内有效。", System.currentTimeMillis());
		Backend.await(() -> code.equals(((EditText) a.findViewById(R.id.v_code_et)).getText().toString()));

		a.findViewById(R.id.confirm_btn).performClick();
		Backend.await(() -> backend.server.owned(PHONE).contains("LLB10") && a.isFinishing());
		assertEquals("已受理您的订购订单，订购结果以提醒通知为准！", ShadowToast.getTextOfLatestToast());
		// The last request must be the transit order, with the package code URL-encoded (%3D is =)
		// and the plain code absent.
		String transit = backend.server.requests().get(backend.server.requests().size() - 1);
		assertTrue(transit.startsWith("POST /transit/transit/http/android") && transit.contains("orderPackageCoding%3DLLB10"));
		assertFalse(transit.contains(code));

		// Only a repeating 60000 ms alarm that targets MessageMoniRecerver counts; other alarms
		// are ignored.
		boolean alarm = false;
		for (ScheduledAlarm s : shadowOf((AlarmManager) a.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms())
			alarm |= s.interval == 60000L && shadowOf(s.operation).getSavedIntent().getComponent().getClassName()
					.equals(MessageMoniRecerver.class.getName());
		assertTrue(alarm);
		// mTimer must exist to show that refreshes were scheduled; both timers are cancelled so
		// they stop firing after the test.
		Timer refreshes = (Timer) field(a, "mTimer");
		assertNotNull(refreshes);
		refreshes.cancel();
		((Timer) field(a, "vCodeTimer")).cancel();

		// The success SMS must add 100 * 1024 to total3gFlow, 100 M in KB, and refill the
		// my-packages cache.
		SmsTestProvider.receive("10006", "您已成功订购10元100M省内包月流量包，当月有效。", System.currentTimeMillis());
		Backend.await(() -> ApplicationEx.getInstance().getUserFlow().total3gFlow == before + 100 * 1024
				&& CacheStore.getInstance(a).getMyPackagesInfo() != null);
	}

	/** An empty code is refused, a wrong one (-2) asks again; after deleting the only row nothing can be ordered. */
	@Test
	public void refusesEmptyOrWrongCodeAndEmptyList() throws Exception {
		OrderConfirmActivity a = open();
		// An empty code must be refused on the device, so the request count may not change.
		int sent = backend.server.requests().size();
		a.findViewById(R.id.confirm_btn).performClick();
		assertEquals("请输入短信验证码！", ShadowToast.getTextOfLatestToast());
		assertEquals(sent, backend.server.requests().size());

		((EditText) a.findViewById(R.id.v_code_et)).setText("0000000");
		a.findViewById(R.id.confirm_btn).performClick();
		Backend.await(() -> "您输入的验证码不正确，请重新输入！".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(backend.server.owned(PHONE).contains("LLB10") || a.isFinishing());
		// 倒计时刚走完、旧计时器的收尾一跳还没到时再取验证码：旧计时器停下
		Timer first = (Timer) field(a, "vCodeTimer");
		java.lang.reflect.Field wait = OrderConfirmActivity.class.getDeclaredField("waitSeconds");
		wait.setAccessible(true);
		wait.setInt(a, -1);
		a.findViewById(R.id.get_v_code_bt).performClick();
		Backend.await(() -> "验证码短信已发送".equals(ShadowToast.getTextOfLatestToast()));
		// Timer.schedule throws IllegalStateException on a cancelled timer, so this proves the new
		// code request stopped the old timer.
		assertThrows(IllegalStateException.class, () -> first.schedule(new java.util.TimerTask() {
			public void run() {
			}
		}, 0));

		ListView list = a.findViewById(R.id.order_detial);
		// Row 1's view is built fresh from the adapter so its delete icon can be tapped.
		list.getAdapter().getView(1, null, list).findViewById(R.id.flow_delete_image).performClick();
		assertEquals("0元 0个", ((TextView) a.findViewById(R.id.total_price_tv)).getText() + " "
				+ ((TextView) a.findViewById(R.id.total_num_tv)).getText());
		assertFalse(a.findViewById(R.id.confirm_btn).isEnabled());
		// performClick still calls the listener of a disabled view, so this reaches the screen's
		// own empty-list toast.
		a.findViewById(R.id.confirm_btn).performClick();
		assertEquals(a.getString(R.string.order_confirm_no_list), ShadowToast.getTextOfLatestToast());
		((Timer) field(a, "vCodeTimer")).cancel();
	}

	private static Object field(Object o, String name) throws Exception {
		// getDeclaredField looks only at the runtime class, so the field must be declared on
		// OrderConfirmActivity itself.
		java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}
}
