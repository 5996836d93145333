/*
 * Checks the main shell: its title, the unread badge drawn from stored notices, the sliding menu,
 * the double-back exit and the update dialog set by the server's version. The @Before hook gives
 * the SIM a subscriber id and saves a login, so every test starts with a known number before the
 * activity is built. updateDialog scans the dialogs Robolectric has recorded as shown.
 */
package com.box.llgj.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.box.llgj.R;
import com.box.llgj.android.Backend;
import com.box.llgj.android.cache.AppPreferences;
import com.box.llgj.android.dao.NoticeDao;
import com.box.llgj.android.entity.Notice;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainFragmentActivityTest {
	@Rule
	public Backend backend = new Backend();

	private final Application app = RuntimeEnvironment.getApplication();
	private AppPreferences prefs;

	/** 闪屏已存下号码（SIM 卡为替身中的默认用户） */
	@Before
	public void phoneKnown() {
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId("460030000000001");
		prefs = AppPreferences.getInstance(app);
		prefs.saveLogin(app, "18900000001");
	}

	/** 更新提示框的标题，没有时为 null */
	private static String updateDialog() {
		// The first shown dialog that has a dialog_title view wins; dialogs without that view are
		// skipped.
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.findViewById(R.id.dialog_title) != null)
				return ((TextView) d.findViewById(R.id.dialog_title)).getText().toString();
		return null;
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp-xhdpi")
	public void shellShowsHomeMenuBadgeBindAndNewerVersion() {
		// Two stored notices give the badge a non-zero count, and server version 2 is meant to be
		// newer than the app's, so the update dialog is expected.
		NoticeDao.getInstance(app).insertNotices(Arrays.asList(new Notice(), new Notice()));
		backend.server.setVersion(2, "2.0", "新版本");
		MainFragmentActivity shell = Robolectric.buildActivity(MainFragmentActivity.class, new Intent().putExtra("guide", true)).setup().get();
		assertTrue(prefs.getGuideActivity());
		assertEquals(shell.getString(R.string.app_name), ((TextView) shell.findViewById(R.id.titlbar_title)).getText().toString());
		// The cast fails if the icon is not a BitmapDrawable, that is, if no badge was drawn.
		Bitmap badge = ((BitmapDrawable) ((ImageView) shell.findViewById(R.id.right_imageview)).getDrawable()).getBitmap();
		assertEquals(Bitmap.Config.ARGB_4444, badge.getConfig()); // BitmapUtil.drawBadge 把未读数画在图标的副本上
		shell.findViewById(R.id.left_imgeview).performClick();
		assertTrue(shell.getSlidingMenu().isMenuShowing());
		shadowOf(Looper.getMainLooper()).idle();
		View menu = shell.findViewById(R.id.leftmenu_listView), content = shell.findViewById(R.id.my_content_view);
		int[] m = new int[2], c = new int[2];
		menu.getLocationOnScreen(m);
		content.getLocationOnScreen(c);
		// the open menu's rows lie on the screen, left of the content that moved aside
		assertTrue(menu.isShown() && menu.getWidth() > 0 && m[0] >= 0 && m[0] + menu.getWidth() <= c[0] && c[0] < 720);
		// The phone-bind record and the update dialog both come from background requests, so the
		// test waits for both.
		Backend.await(() -> prefs.isRecordPhoneBind() && updateDialog() != null);
		assertEquals("更新提示", updateDialog());
	}

	@Test
	public void backExitsOnlyOnSecondPressWithin2s() {
		MainFragmentActivity shell = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		shell.onBackPressed();
		assertEquals(shell.getString(R.string.repeat_back_key_to_exit), ShadowToast.getTextOfLatestToast());
		// 2001 ms is just past the 2 s window, so the next press counts as a first press again and
		// only shows the toast.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2001));
		shell.onBackPressed();
		assertFalse(shell.isFinishing());
		shell.onBackPressed();
		assertTrue(shell.isFinishing());
	}

	@Test
	public void sameVersionOffersNoUpdate() {
		Robolectric.buildActivity(MainFragmentActivity.class).setup();
		// Waits until the remind flag reads false, then no update dialog may have been shown.
		Backend.await(() -> !prefs.isRemindVersion());
		assertNull(updateDialog());
	}
}
