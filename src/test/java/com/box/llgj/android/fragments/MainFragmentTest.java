/*
 * Tests the home fragment of the main shell against the Backend rule's server. It covers the
 * traffic loaded for a known SIM and how it is drawn, the grid and notice shortcuts, the
 * one-minute refresh limit, binding a phone by SMS code, quick package orders from cached lists,
 * and homes built from cached flow alone. Each test calls launch, which builds a new shell over
 * shared preferences and caches. Server traffic is read through count, which matches substrings of
 * the logged requests.
 */
package com.box.llgj.android.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.time.Duration;
import java.time.LocalDate;
import java.time.YearMonth;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.box.llgj.R;
import com.box.llgj.android.Backend;
import com.box.llgj.android.activity.DoingAreaActivity;
import com.box.llgj.android.activity.FlowClubActivity;
import com.box.llgj.android.activity.MainFragmentActivity;
import com.box.llgj.android.activity.MobileAccelerationActivity;
import com.box.llgj.android.activity.NoticeCenterActivity;
import com.box.llgj.android.activity.OrderConfirmActivity;
import com.box.llgj.android.activity.PackageInfoActivty;
import com.box.llgj.android.activity.PackageRefuelActivity;
import com.box.llgj.android.activity.TrafficUsedDetailActivity;
import com.box.llgj.android.application.ApplicationEx;
import com.box.llgj.android.cache.AppPreferences;
import com.box.llgj.android.cache.CacheStore;
import com.box.llgj.android.entity.PackageRefuel;
import com.box.llgj.android.entity.UserFlow;
import com.box.llgj.android.entity.UserFlowDetail;
import com.box.llgj.android.sms.SmsTestProvider;
import com.box.llgj.android.view.WaterView;

@RunWith(RobolectricTestRunner.class)
public class MainFragmentTest {
	private static final String PHONE = "18900000001";
	@Rule
	public Backend backend = new Backend();
	private final Application app = RuntimeEnvironment.getApplication();
	private final AppPreferences prefs = AppPreferences.getInstance(app);
	/**
	 * The shell built by the latest launch; view, text and started all read from it.
	 */
	private ActivityController<MainFragmentActivity> home;

	/** SIM 卡为替身中默认用户的 */
	private void launch() {
		shadowOf(app.getSystemService(TelephonyManager.class)).setSubscriberId("460030000000001");
		home = Robolectric.buildActivity(MainFragmentActivity.class).setup();
	}

	private View view(int id) {
		return home.get().findViewById(id);
	}

	/**
	 * Counts logged requests containing this part; the patterns below pair a method name with the
	 * phone, so requests for other numbers don't count.
	 */
	private long count(String part) {
		return backend.server.requests().stream().filter(r -> r.contains(part)).count();
	}

	private String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	/**
	 * The home asks for the traffic list three times, and for the assets and the monthly total
	 * once each; waiting for all five lets the counts and views below settle.
	 */
	private void awaitTraffic() {
		Backend.await(() -> count("khd_llgj_getTrafficList [\"" + PHONE) == 3 && count("assetsQuery, phoneNumber=" + PHONE) == 1
				&& count("khd_app_getTrafficMonthAll [\"" + PHONE) == 1);
	}

	private Intent started() {
		return shadowOf(home.get()).getNextStartedActivity();
	}

	@Test
	public void homeShowsTrafficAndOpensItsScreens() throws Exception {
		launch();
		awaitTraffic();
		// One IMSI lookup finds the number, and one flow query follows it.
		assertEquals(1, count("khd_llgj_getPhoneByImsi2"));
		assertEquals(1, count("flowQuery, phoneNumber=" + PHONE));
		assertEquals(1, count("khd_app_getllb_scope"));
		UserFlowDetail all = ApplicationEx.getInstance().getUserFlow().flowDetais.get(0);
		assertEquals(204800f, all.total3g, 0);
		// WaterView's fill is private, so it is read by reflection; it is the remaining share as a
		// whole percent, e.g. a 204800 total with 51200 used gives 75.
		Field degree = WaterView.class.getDeclaredField("degree");
		degree.setAccessible(true);
		assertEquals(Math.round((all.total3g - all.used3g) * 100 / all.total3g), degree.getInt(view(R.id.total_round)));
		DecimalFormat f = new DecimalFormat("#.#");
		// Figures are divided by 1024 and shown with at most one decimal, so 153600 prints as 150.
		assertEquals(f.format((all.total3g - all.used3g) / 1024f), text(R.id.syll_tv));
		assertEquals(f.format(all.used3g / 1024f), text(R.id.yyll_tv));
		// The days-left count includes today: on the 30th of a 31-day month it shows 2.
		assertEquals("" + (YearMonth.now().lengthOfMonth() - LocalDate.now().getDayOfMonth() + 1), text(R.id.jyjsr_tv));
		view(R.id.tv_night).performClick(); // YJ10: 1024 MB at night, 20 MB used
		assertEquals("1004", text(R.id.syll_tv));
		assertEquals("20", text(R.id.yyll_tv));

		// Grid positions 0 to 5 open these screens in this order.
		Class<?>[] screens = { TrafficUsedDetailActivity.class, PackageInfoActivty.class, PackageRefuelActivity.class,
				FlowClubActivity.class, DoingAreaActivity.class, MobileAccelerationActivity.class };
		GridView grid = (GridView) view(R.id.hot_gv);
		for (int i = 0; i < screens.length; i++) {
			grid.performItemClick(grid.getChildAt(i), i, i);
			// Half a second of main-looper time lets each click's posted start run before the
			// check.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			assertEquals(screens[i].getName(), started().getComponent().getClassName());
		}
		// The title bar's right icon opens the notice center.
		view(R.id.right_imageview).performClick();
		assertEquals(NoticeCenterActivity.class.getName(), started().getComponent().getClassName());
	}

	@Test
	public void refreshesAtMostOnceAMinute() throws Exception {
		launch();
		awaitTraffic();
		// A pause and resume within the same minute must not query the flow again.
		home.pause().resume();
		// The sleep and idle give any refresh a chance to reach the server before the count is
		// taken.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, count("flowQuery, phoneNumber=" + PHONE));
	}

	@Test
	public void bindsPhoneWithCodeFromSms() throws Exception {
		// With this flag set and no login, the home shows the set-number prompt instead of loading
		// traffic.
		prefs.setReadedPhone(true);
		// Registers the test SMS provider, so a received message can be read to fill in the code.
		Robolectric.setupContentProvider(SmsTestProvider.class, "sms");
		launch();
		assertEquals("点我设置您的号码查看流量", text(R.id.flow_prompt));
		view(R.id.flow_prompt).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.dialog_editText)).setText(PHONE);
		Button get = (Button) dialog.findViewById(R.id.loginCode);
		get.performClick();
		String sent = app.getString(R.string.login_send_code);
		// After a send the button counts down, starting with 重新获取, and stays disabled.
		Backend.await(() -> sent.equals(ShadowToast.getTextOfLatestToast()) && get.getText().toString().startsWith("重新获取"));
		assertFalse(get.isEnabled());

		// Delivers an SMS holding the server's code for this phone; the dialog fills the code
		// field from it.
		SmsTestProvider.receive("10006", "您的验证码为" + backend.server.loginCode(PHONE) + "，请勿告诉他人。", System.currentTimeMillis());
		EditText code = (EditText) dialog.findViewById(R.id.dialog_editCode);
		Backend.await(() -> code.getText().toString().equals(backend.server.loginCode(PHONE)));
		dialog.findViewById(R.id.button_sure).performClick();
		// Without the agreement box ticked, the bind is refused and nothing is saved.
		assertEquals("要同意我们协议哟！", ShadowToast.getTextOfLatestToast());
		assertEquals("", prefs.getAccountPhone());
		((CheckBox) dialog.findViewById(R.id.agree_box)).setChecked(true);
		dialog.findViewById(R.id.button_sure).performClick();
		// With the box ticked, the correct code binds the phone and the home loads its traffic.
		assertEquals(PHONE, prefs.getAccountPhone());
		awaitTraffic();
		assertEquals(204800f, ApplicationEx.getInstance().getUserFlow().flowDetais.get(0).total3g, 0);
	}

	@Test
	public void bindRefusesWrongNumberAndCode() {
		prefs.setReadedPhone(true);
		launch();
		view(R.id.flow_prompt).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText phone = (EditText) dialog.findViewById(R.id.dialog_editText);
		EditText code = (EditText) dialog.findViewById(R.id.dialog_editCode);
		Button get = (Button) dialog.findViewById(R.id.loginCode), sure = (Button) dialog.findViewById(R.id.button_sure);
		// The checks run in order: number format, code present, the server's reply to the key
		// request, agreement, then the code itself.
		phone.setText("13800000000");
		sure.performClick();
		assertEquals("请输入电信号码", ShadowToast.getTextOfLatestToast());
		phone.setText("18900000002");
		sure.performClick();
		assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
		get.performClick();
		Backend.await(() -> "您非浙江电信用户无法使用本软件！".equals(ShadowToast.getTextOfLatestToast()));
		// After the refused reply, a second tap sends no second key request.
		get.performClick();
		assertEquals(1, count("khd_llgj_getKey"));
		code.setText("000000");
		sure.performClick();
		assertEquals("要同意我们协议哟！", ShadowToast.getTextOfLatestToast());
		((CheckBox) dialog.findViewById(R.id.agree_box)).setChecked(true);
		sure.performClick();
		// 000000 is not the server's code, so the bind is refused and no phone is saved.
		assertEquals("验证码输入不正确哟！", ShadowToast.getTextOfLatestToast());
		assertEquals("", prefs.getAccountPhone());
	}

	@SuppressWarnings("unchecked")
	private void assertOrder(String code, String type) {
		Intent order = started();
		assertEquals(OrderConfirmActivity.class.getName(), order.getComponent().getClassName());
		assertEquals(code, ((List<PackageRefuel>) order.getSerializableExtra("orderList")).get(0).getDiscountCoding());
		assertEquals(type, order.getStringExtra("type"));
	}

	@Test
	public void quickOrderPicksCachedPackage() {
		launch();
		view(R.id.bt_order_one).performClick();
		// With no cached package list, the quick order sends the user to the refuel screen
		// instead.
		Intent refuel = started();
		assertEquals(PackageRefuelActivity.class.getName(), refuel.getComponent().getClassName());
		// Building the refuel screen fetches and caches the package title and list that the quick
		// order needs.
		Robolectric.buildActivity(PackageRefuelActivity.class, refuel).setup();
		CacheStore cache = CacheStore.getInstance(app);
		Backend.await(() -> cache.getTrafficTitle(app) != null && cache.getTrafficList(app) != null);

		// A second launch over the filled cache lets both quick-order buttons go straight to
		// confirmation: LLB10 with type 6, then YJ20 with type 7 after the night tab is picked.
		launch();
		view(R.id.bt_order_one).performClick();
		assertOrder("LLB10", "6");
		view(R.id.tv_night).performClick();
		view(R.id.bt_order_two).performClick();
		assertOrder("YJ20", "7");
	}

	@Test
	public void timeBasedUserCannotQuickOrder() throws Exception {
		prefs.setReadedPhone(true);
		// Caches a flow with type3g 2 and minutes as the unit, a plan the home treats as time
		// based.
		CacheStore.getInstance(app).setUserFlow(UserFlow.jsonToObject(
				"{\"code\":0,\"total3g\":\"600\",\"used3g\":\"100\",\"used3gToday\":\"5\",\"type3g\":2,\"unit3g\":\"分钟\"}"));
		launch();
		view(R.id.bt_order_one).performClick();
		assertEquals("您是时长版用户 暂时无法订购夜间流量包", ShadowToast.getTextOfLatestToast());
		// The refusal starts no screen.
		assertNull(started());
	}

	/** A bound number whose cached flow has a night total only (an all-time total of 0) still shows the home. */
	@Test
	public void nightOnlyTotalShowsHome() throws Exception {
		backend.server.stop(); // 只有缓存的流量
		shadowOf(app.getSystemService(TelephonyManager.class)).setSubscriberId("460030000000001");
		// With the server stopped, the cached flow is the only data the home has.
		prefs.saveLogin(app, PHONE);
		CacheStore.getInstance(app).setUserFlow(UserFlow.jsonToObject(
				"{\"code\":0,\"totalNight\":\"600\",\"usedNight\":\"100\",\"type3g\":2,\"typeNight\":2,\"unit3g\":\"分钟\"}"));
		launch();
		// With total3g absent, the all-time remaining figure shows 0 rather than the home failing.
		assertEquals("0", text(R.id.syll_tv));
	}
}
