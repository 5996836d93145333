/*
 * Tests left-menu actions of the main shell against the Backend rule's server. Item 7 checks for a
 * newer version: it either offers and downloads an apk or toasts that the app is the latest. Item
 * 9 changes the bound phone: confirming clears the login and cached flow and relaunches at the
 * splash screen, while cancelling keeps everything. Each test first waits for work the shell
 * starts by itself, the automatic version check or the cached flow, so later dialogs and request
 * counts come from the menu action.
 */
package com.box.llgj.android.fragments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.box.llgj.R;
import com.box.llgj.android.Backend;
import com.box.llgj.android.activity.MainFragmentActivity;
import com.box.llgj.android.activity.StartActivity;
import com.box.llgj.android.activity.WelComeGuideActivity;
import com.box.llgj.android.application.ApplicationEx;
import com.box.llgj.android.cache.AppPreferences;
import com.box.llgj.android.cache.CacheStore;
import com.box.llgj.android.entity.CheckVersionResult;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LeftMenuFragmentTest {
	@Rule
	public Backend backend = new Backend();

	/**
	 * The shell checks the version on its own when opened; waiting for that request keeps its
	 * reply from being taken for the menu check's.
	 */
	private MainFragmentActivity openAfterAutoCheck() {
		MainFragmentActivity a = LeftMenu.open("18900000001");
		Backend.await(() -> backend.server.requests().toString().contains("khd_llgj_getVersion"));
		return a;
	}

	@Test
	public void newerVersionOffersAndDownloadsApk() throws Exception {
		MainFragmentActivity a = openAfterAutoCheck();
		// The server's version is raised only after the automatic check, so the menu check is the
		// one that sees version 2.
		backend.server.setVersion(2, "2.0", "修复已知问题");
		LeftMenu.click(a, 7);
		// Polls until the latest dialog has button_tow, the button that starts the download.
		Backend.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.button_tow) != null);
		Dialog d = ShadowDialog.getLatestDialog();
		// The content is the version name, a space, a newline and the description.
		assertEquals("2.0 \n修复已知问题", ((TextView) d.findViewById(R.id.waring_content)).getText().toString());
		d.findViewById(R.id.button_tow).performClick();
		Intent[] install = new Intent[1];
		// The install intent is started through the application once the download ends, so it is
		// polled there rather than on the activity.
		Backend.await(() -> (install[0] = shadowOf(a.getApplication()).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		ByteArrayOutputStream apk = new ByteArrayOutputStream();
		try (InputStream in = new URL(backend.server.url() + "/apk/llgj.apk").openStream()) {
			in.transferTo(apk);
		}
		// The file the install intent points to must match, byte for byte, the apk fetched
		// straight from the server.
		assertArrayEquals(apk.toByteArray(), Files.readAllBytes(new File(install[0].getData().getPath()).toPath()));
	}

	@Test
	public void sameVersionIsLatest() {
		MainFragmentActivity a = openAfterAutoCheck();
		LeftMenu.click(a, 7);
		Backend.await(() -> a.getString(R.string.check_version_last_version).equals(ShadowToast.getTextOfLatestToast()));
		// No update dialog may be showing after the latest-version toast.
		assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
		// code 0 without resultSet: nothing newer
		assertEquals(0, CheckVersionResult.getCheckVersionResult("{\"code\":0,\"updateCount\":0}").getVersionCode());
	}

	/** Opens 号码不对 once the home has cached the phone's flow, and taps one of the dialog's buttons. */
	private static MainFragmentActivity changePhone(int button) {
		MainFragmentActivity a = LeftMenu.open("18900000001");
		// Without this wait, the null check on the cached flow after the change could pass only
		// because nothing had been cached yet.
		Backend.await(() -> CacheStore.getInstance(a).getUserFlow(a) != null);
		LeftMenu.click(a, 9);
		// The caller picks the button: button_tow confirms the change and button_one cancels it,
		// as the tests below show.
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
		return a;
	}

	@Test
	public void changePhoneClearsAndRestartsAtSplash() {
		MainFragmentActivity a = changePhone(R.id.button_tow);
		AppPreferences prefs = AppPreferences.getInstance(a);
		// Confirming clears the saved phone and the application's number, sets the no-auto-read
		// flag and drops the cached flow.
		assertEquals("", prefs.getAccountPhone());
		assertTrue(prefs.getNoAutoReadPhone());
		assertEquals("", ApplicationEx.getInstance().getPhoneNumber());
		assertNull(CacheStore.getInstance(a).getUserFlow(a));
		// The shell relaunches StartActivity and finishes itself.
		Intent relaunch = shadowOf(a).getNextStartedActivity();
		assertEquals(StartActivity.class.getName(), relaunch.getComponent().getClassName());
		assertTrue(a.isFinishing());

		// the relaunched app does not read the same SIM's number again: the user sets one with an SMS code
		long lookups = backend.server.requests().stream().filter(r -> r.contains(" khd_llgj_getPhoneByImsi2 ")).count();
		Robolectric.buildActivity(StartActivity.class, relaunch).setup();
		Intent[] next = new Intent[1];
		// StartActivity moves on to the welcome guide while the lookup count stays the same.
		Backend.await(() -> (next[0] = shadowOf(a.getApplication()).getNextStartedActivity()) != null);
		assertEquals(WelComeGuideActivity.class.getName(), next[0].getComponent().getClassName());
		assertEquals(lookups, backend.server.requests().stream().filter(r -> r.contains(" khd_llgj_getPhoneByImsi2 ")).count());
		// A fresh home has no number, so its prompt asks the user to set one, and tapping the
		// prompt opens the dialog with an SMS code field.
		MainFragmentActivity home = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		TextView prompt = (TextView) home.findViewById(R.id.flow_prompt);
		assertEquals("点我设置您的号码查看流量", prompt.getText().toString());
		prompt.performClick();
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_editCode).isShown());
		// Opening the dialog binds nothing.
		assertEquals("", prefs.getAccountPhone());
	}

	@Test
	public void cancelKeepsThePhone() {
		MainFragmentActivity a = changePhone(R.id.button_one);
		// Cancelling keeps the number, closes the dialog and leaves the shell running.
		assertEquals("18900000001", AppPreferences.getInstance(a).getAccountPhone());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(a.isFinishing());
	}
}
