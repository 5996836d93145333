/*
 * Tests the remaining-use guide on left menu item 4, which turns the application's flow into
 * estimates of how long each common activity can last. The helper sets a plan of a given type,
 * total and use, opens the page, and joins each suggestion's name and time, so one string compares
 * the whole list.
 */
package com.box.llgj.android.fragments;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.box.llgj.R;
import com.box.llgj.android.Backend;
import com.box.llgj.android.activity.MainFragmentActivity;
import com.box.llgj.android.application.ApplicationEx;
import com.box.llgj.android.entity.Suggest;
import com.box.llgj.android.entity.UserFlow;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RemainingGuideFragmentTest {
	@Rule
	public Backend backend = new Backend();

	/** Opens the guide for a plan of this type, total and use (a phone the stand-in doesn't know, so no flow reply replaces it). */
	private static String guide(MainFragmentActivity a, int type, float total, float used) {
		// Flow and time fields get the same values, so the same numbers serve both plan types.
		UserFlow f = new UserFlow();
		f.type3g = type;
		f.total3gFlow = f.total3gTime = total;
		f.used3gFlow = f.used3gTime = used;
		ApplicationEx.getInstance().setUserFlow(f);
		LeftMenu.click(a, 4);
		ListAdapter items = ((ListView) a.findViewById(R.id.guid_listView)).getAdapter();
		StringBuilder b = new StringBuilder();
		// The null check lets a page without an adapter produce an empty string.
		for (int i = 0; items != null && i < items.getCount(); i++)
			b.append(((Suggest) items.getItem(i)).getSuggestName()).append(((Suggest) items.getItem(i)).getSuggestTime()).append(' ');
		return b.toString();
	}

	@Test
	public void estimatesFromRemainingFlowAndTime() {
		MainFragmentActivity a = LeftMenu.open("18900000009");
		assertEquals("浏览网页约28小时 聊微信约341小时 看新闻约2小时 下应用约100M 刷微博约3311条 看视频约40分钟 用地图约5小时 聊qq约59小时 听音乐约23首 看小说约498本 ",
				guide(a, 1, 102400, 0));
		// Type 2 has 100 - 55 = 45 left, and every time-based item shows 45 minutes.
		assertEquals("浏览网页约45分钟 聊微信约45分钟 看新闻约45分钟 下应用约27M 刷微博约894条 看视频约45分钟 用地图约45分钟 聊qq约45分钟 听音乐约6首 看小说约134本 ",
				guide(a, 2, 100, 55));
		assertEquals(View.GONE, a.findViewById(R.id.noRankingInfo).getVisibility());
	}

	@Test
	public void usedUpShowsZerosAndNoPlanThePlaceholder() {
		MainFragmentActivity a = LeftMenu.open("18900000009");
		assertEquals("浏览网页约0分钟 聊微信约0分钟 看新闻约0分钟 下应用约0M 刷微博约0条 看视频约0分钟 用地图约0分钟 聊qq约0分钟 听音乐约0首 看小说约0本 ",
				guide(a, 1, 1024, 4096));
		// Type 0 yields no suggestions and shows the no-info view.
		assertEquals("", guide(a, 0, 0, 0));
		assertEquals(View.VISIBLE, a.findViewById(R.id.noRankingInfo).getVisibility());
	}
}
