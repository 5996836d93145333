/*
 * Tests the package shop and gives open() and cell() to OrderConfirmActivityTest. open() waits
 * until pager page 1 has children, which only happens after the titles and the list replies are
 * bound. cell() switches the tab and finds a grid cell by page, sub-category and index. The tests
 * cover catalogue layout, a recycled cell, the order intent, the pending badge, the refusals and
 * an empty catalogue.
 */
package com.box.llgj.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.List;

import org.json.JSONObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import com.box.llgj.R;
import com.box.llgj.android.Backend;
import com.box.llgj.android.application.ApplicationEx;
import com.box.llgj.android.cache.CacheStore;
import com.box.llgj.android.entity.PackageRefuel;
import com.box.llgj.android.entity.UserFlow;

@RunWith(RobolectricTestRunner.class)
public class PackageRefuelActivityTest {
	@Rule
	public Backend backend = new Backend();

	/** Opens the shop from the hot grid and waits for both catalogue replies. */
	static ActivityController<PackageRefuelActivity> open() {
		ActivityController<PackageRefuelActivity> c = Robolectric.buildActivity(PackageRefuelActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), PackageRefuelActivity.class)).setup();
		// instantiateItem(1) returns page 1's view, the tab shown first; it has no children until
		// the catalogue is bound.
		Backend.await(() -> ((ViewGroup) c.get().listener.instantiateItem(1)).getChildCount() > 0);
		return c;
	}

	/** The package cell at index i of the grid under sub-category g on tab page p. */
	static View cell(PackageRefuelActivity a, int page, int g, int i) {
		// The page index picks the tab: 0 month, 1 once, 2 night. Idling lets the pager settle
		// before the page is read.
		a.findViewById(new int[] { R.id.month_btn, R.id.once_btn, R.id.night_btn }[page]).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup p = (ViewGroup) a.listener.instantiateItem(page);
		// Each sub-category takes two children, a title and then its grid, so grid g is child
		// 2*g+1; for g = 1 that is child 3, with its title at child 2.
		return ((ViewGroup) p.getChildAt(2 * g + 1)).getChildAt(i);
	}

	/** Hot grid 2: three category tabs and their grids from the catalogue; a package opens the order; the pending-order badge. */
	@Test
	@SuppressWarnings("unchecked")
	public void showsCataloguePagesAndOrdersAPackage() throws Exception {
		Subscriber.bind("18900000001");
		ActivityController<PackageRefuelActivity> c = open();
		PackageRefuelActivity a = c.get();
		assertEquals("包月 一次性 夜间", ((TextView) a.findViewById(R.id.month_btn)).getText() + " "
				+ ((TextView) a.findViewById(R.id.once_btn)).getText() + " " + ((TextView) a.findViewById(R.id.night_btn)).getText());
		assertEquals(1, ((ViewPager) a.findViewById(R.id.guidePages)).getCurrentItem());
		// Page 2, sub-category 0, cell 1 is a night package.
		View night = cell(a, 2, 0, 1);
		assertEquals("3G", ((TextView) night.findViewById(R.id.size_tv)).getText());
		assertEquals("/20元", ((TextView) night.findViewById(R.id.cost_tv)).getText());
		assertEquals("310人已购买", ((TextView) night.findViewById(R.id.ordercount_tv)).getText());
		cell(a, 0, 1, 0);
		assertEquals("省内全时段", ((TextView) ((ViewGroup) a.listener.instantiateItem(0)).getChildAt(2).findViewById(R.id.title_tv)).getText());

		// 格子回收给占位项后，点它不再订购原先那个包
		View gn30 = cell(a, 0, 0, 0);
		AdapterView<?> grid = (AdapterView<?>) gn30.getParent();
		// Rebinding the GN30 cell view to position 1, a placeholder, must drop its old package, so
		// the tap opens nothing.
		grid.getAdapter().getView(1, gn30, grid).performClick();
		assertNull(shadowOf(a).getNextStartedActivity());

		cell(a, 0, 1, 0).performClick();
		Intent order = shadowOf(a).getNextStartedActivity();
		assertEquals(OrderConfirmActivity.class.getName(), order.getComponent().getClassName());
		assertEquals("6", order.getStringExtra("type"));
		List<PackageRefuel> list = (List<PackageRefuel>) order.getSerializableExtra("orderList");
		assertEquals("LLB10 10元100M省内包月流量包 10", list.get(0).getDiscountCoding() + " " + list.get(0).getDiscountName()
				+ " " + list.get(0).getDiscountPrice());
		// After pause and resume, the buy badge must count the one pending order.
		c.pause().resume();
		assertEquals(View.VISIBLE, a.findViewById(R.id.buy_layout).getVisibility());
		assertEquals("1", ((TextView) a.findViewById(R.id.btn_num)).getText());
	}

	/** No bound number asks to bind first; a time-based subscriber is refused; neither opens the order. */
	@Test
	public void refusesWithoutNumberOrForTimeBasedUser() throws Exception {
		// An empty number counts as no bound number.
		Subscriber.bind("");
		PackageRefuelActivity a = open().get();
		cell(a, 1, 0, 0).performClick();
		assertEquals("请先绑定号码！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());

		Subscriber.bind("18900000001");
		// A unit3g of minutes marks a time-based user; the screen reads the application's flow on
		// the next tap.
		UserFlow timeBased = new UserFlow();
		timeBased.unit3g = "分钟";
		ApplicationEx.getInstance().setUserFlow(timeBased);
		cell(a, 1, 0, 0).performClick();
		assertEquals("您是时长用户 暂时无法订购流量包", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	/** A catalogue with no categories binds no page. */
	@Test
	public void emptyCatalogueBindsNoPage() throws Exception {
		CacheStore cache = CacheStore.getInstance(RuntimeEnvironment.getApplication());
		// Both catalogue parts are cached as successful but empty before the activity is built.
		cache.setTrafficTitle(new JSONObject("{code:0,resultSet:[]}"));
		cache.setTrafficList(new JSONObject("{code:0,resultSet:[]}"));
		PackageRefuelActivity a = Robolectric.buildActivity(PackageRefuelActivity.class).setup().get();
		assertEquals(0, ((ViewGroup) a.listener.instantiateItem(1)).getChildCount());
	}
}
