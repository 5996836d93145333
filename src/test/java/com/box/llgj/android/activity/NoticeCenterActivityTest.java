/*
 * Opens the notice centre the way the notification's message button does: ButtonReceiver handles
 * the broadcast, and the intent it starts builds the activity. Notices are seeded into NoticeDao
 * first. The test then reads the list rows, taps one, and runs clear, select-all and confirm.
 */
package com.box.llgj.android.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.box.llgj.R;
import com.box.llgj.android.cache.AppPreferences;
import com.box.llgj.android.dao.NoticeDao;
import com.box.llgj.android.entity.Notice;
import com.box.llgj.android.recerver.ButtonReceiver;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NoticeCenterActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/** 通知栏消息按钮进入通知中心 */
	private NoticeCenterActivity open() {
		new ButtonReceiver().onReceive(app, new Intent("com.box.llgj.recerver.msg_notification_notice"));
		// getNextStartedActivity consumes the intent ButtonReceiver started; if there is none,
		// building the activity fails.
		return Robolectric.buildActivity(NoticeCenterActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
	}

	@Test
	public void tapMarksReadOpensDetailsAndSelectAllDeletes() throws Exception {
		// Two rows: a plain type 1 notice and a type 23 notice with a jump URL.
		NoticeDao.getInstance(app).insertNotices(Notice.jsonArrayTolist(new JSONArray(
				"[{PUSH_ID:1,CONTENT:'甲',TYPE:1},{PUSH_ID:2,CONTENT:'乙',TYPE:23,JUMP_URL:'/a'}]"), 0));
		NoticeCenterActivity a = open();
		ListView lv = (ListView) a.findViewById(R.id.notices_lv);
		// populateItems lays the rows out so that getChildCount and getChildAt see real views.
		shadowOf(lv).populateItems();
		assertEquals(2, lv.getChildCount());
		TextView read = (TextView) lv.getChildAt(0).findViewById(R.id.read);
		assertEquals("未读", read.getText().toString());
		Notice tapped = (Notice) lv.getItemAtPosition(0);
		shadowOf(lv).performItemClick(0);
		assertEquals("已读", read.getText().toString());
		// After one of the two notices is read, the stored count reads 1.
		assertEquals(1L, AppPreferences.getInstance(app).getNotiNum());
		Intent details = shadowOf(a).getNextStartedActivity();
		assertEquals(NoticeDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals(tapped.getContent(), ((Notice) details.getSerializableExtra("item")).getContent());
		// 清除 → 全选 → 确定
		TextView clear = (TextView) a.findViewById(R.id.notice_clear);
		// The first tap enters edit mode and the second selects all, after which the button offers
		// cancel.
		clear.performClick();
		clear.performClick();
		assertEquals("取消", clear.getText().toString());
		a.findViewById(R.id.sure_text).performClick();
		// An empty query result shows that both rows were deleted.
		assertEquals(0, NoticeDao.getInstance(app).queryNotices(2).size());
		assertEquals(View.VISIBLE, a.findViewById(R.id.NoDta_layout).getVisibility());
	}

	@Test
	public void clearWithNoNoticesSaysSo() {
		NoticeCenterActivity a = open();
		assertEquals(View.VISIBLE, a.findViewById(R.id.NoDta_layout).getVisibility());
		a.findViewById(R.id.notice_clear).performClick();
		assertEquals("您不需要清除消息", ShadowToast.getTextOfLatestToast());
	}
}
