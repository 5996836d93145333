/*
 * Tests the notice details screen, built from one Notice that is parsed from a single JSON row and
 * passed as the item extra. A refuel notice of type 15 fetches the night package list into
 * CacheStore on the first tap and opens the order screen on the next. An activity notice of type
 * 23 opens the activity area with its jump URL, and a type 1 message shows no button.
 */
package com.box.llgj.android.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.box.llgj.R;
import com.box.llgj.android.Backend;
import com.box.llgj.android.cache.CacheStore;
import com.box.llgj.android.entity.Notice;
import com.box.llgj.android.entity.PackageRefuel;

import java.util.List;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NoticeDetailsActivityTest {
	@Rule
	public Backend backend = new Backend();
	private final Application app = RuntimeEnvironment.getApplication();

	/** 通知中心点开一条（khd_getpush4 的行） */
	private NoticeDetailsActivity open(String row) throws Exception {
		// Wraps the row in brackets to reuse the array parser, and takes its only element.
		Notice n = Notice.jsonArrayTolist(new JSONArray("[" + row + "]"), 0).get(0);
		return Robolectric.buildActivity(NoticeDetailsActivity.class, new Intent(app, NoticeDetailsActivity.class).putExtra("item", n)).setup().get();
	}

	@Test
	@SuppressWarnings("unchecked")
	public void refuelFetchesPackagesThenOpensOrderConfirm() throws Exception {
		NoticeDetailsActivity a = open("{PUSH_ID:3,CONTENT:'订购成功',TYPE:15,FLOW_CODE:'YJ20',FLOW_TYPE:5,"
				+ "FLOW_NAME:'20元3G省内夜间包月流量包',FLOW_DATE:'2014-03-12 10:00:00',FLOW_YY:'1024',FLOW_SY:'2048'}");
		// FLOW_DATE is reformatted into the screen's full date-and-time wording.
		assertEquals("截至2014年03月12日 10时00分00秒", ((TextView) a.findViewById(R.id.date_txt)).getText().toString());
		View refuel = a.findViewById(R.id.notice_btn);
		assertEquals("去加油", ((TextView) refuel).getText().toString());
		// 套餐列表未缓存：第一次点先去取，提示稍后重试
		refuel.performClick();
		assertEquals("订单信息暂没获取到，请稍后重试", ShadowToast.getTextOfLatestToast());
		Backend.await(() -> CacheStore.getInstance(app).getNighttimePackagesInfo() != null);
		refuel.performClick();
		Intent order = shadowOf(a).getNextStartedActivity();
		assertEquals(OrderConfirmActivity.class.getName(), order.getComponent().getClassName());
		// The notice's FLOW_TYPE 5 is passed on as a string.
		assertEquals("5", order.getStringExtra("type"));
		List<PackageRefuel> list = (List<PackageRefuel>) order.getSerializableExtra("orderList");
		assertEquals(1, list.size());
		// Only the package whose code matches the notice's FLOW_CODE is ordered.
		assertEquals("YJ20", list.get(0).getDiscountCoding());
		// 描述里没有 M/G 单位：名称为空，照样下单
		CacheStore.getInstance(app).setNighttimePackagesInfo(new JSONArray("[{SETNUMBER:'YJ20',SETDESC:'20元夜间包'}]"));
		refuel.performClick();
		list = (List<PackageRefuel>) shadowOf(a).getNextStartedActivity().getSerializableExtra("orderList");
		assertEquals("YJ20 ", list.get(0).getDiscountCoding() + " " + list.get(0).getDiscountName());
	}

	@Test
	public void activityNoticeGoesToActivityAreaMessageHasNoButton() throws Exception {
		NoticeDetailsActivity a = open("{PUSH_ID:2,CONTENT:'新活动',TYPE:23,JUMP_URL:'/activity/entrance?activityId=2'}");
		TextView goSee = (TextView) a.findViewById(R.id.notice_btn);
		assertEquals("去瞧瞧", goSee.getText().toString());
		goSee.performClick();
		Intent area = shadowOf(a).getNextStartedActivity();
		assertEquals(DoingAreaActivity.class.getName(), area.getComponent().getClassName());
		assertEquals("/activity/entrance?activityId=2", area.getStringExtra("url"));
		a = open("{PUSH_ID:1,CONTENT:'欢迎',TYPE:1}");
		// The body is shown with four leading spaces as an indent.
		assertEquals("    欢迎", ((TextView) a.findViewById(R.id.notice_txt)).getText().toString());
		// A type 1 message has no action, so its button is gone.
		assertEquals(View.GONE, a.findViewById(R.id.notice_btn).getVisibility());
	}
}
