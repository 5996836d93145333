/*
 * Tests the feedback page reached from left menu item 6. A valid submission reaches the Backend
 * rule's server carrying the phone, the text with a device and version note appended, and the
 * email. Invalid input is refused locally with a toast and sends nothing.
 */
package com.box.llgj.android.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.box.llgj.R;
import com.box.llgj.android.Backend;
import com.box.llgj.android.activity.MainFragmentActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeedBackFragmentTest {
	@Rule
	public Backend backend = new Backend();

	/** Fills the form and taps the title bar's submit icon. */
	private static void submit(MainFragmentActivity a, String text, String email) {
		((EditText) a.findViewById(R.id.editFeedbackContent)).setText(text);
		((EditText) a.findViewById(R.id.editEmailAdress)).setText(email);
		a.findViewById(R.id.right_imageview).performClick();
	}

	@Test
	public void feedbackReachesBackend() throws Exception {
		MainFragmentActivity a = LeftMenu.open("18900000001");
		LeftMenu.click(a, 6);
		submit(a, "悬浮窗希望可以调大小", "user@example.com");
		// The send is asynchronous; waiting for the success toast makes the server checks below
		// run after the reply.
		Backend.await(() -> a.getString(R.string.feedback_dealed).equals(ShadowToast.getTextOfLatestToast()));
		String[] f = backend.server.feedback().get(0);
		assertEquals("18900000001", f[0]);
		// Only the ends of the text are fixed, since the appended note includes the device model.
		assertTrue(f[1], f[1].startsWith("悬浮窗希望可以调大小->附：手机型号："));
		assertTrue(f[1], f[1].endsWith(",当前软件版本：1.0/1"));
		assertEquals("user@example.com", f[2]);
		// A successful send clears the content field.
		assertEquals("", ((EditText) a.findViewById(R.id.editFeedbackContent)).getText().toString());
		// 回复到达前离开意见反馈
		submit(a, "再提一条", "");
		LeftMenu.click(a, 1);
		// Waits for the second send to reach the server, then runs its reply on the main looper
		// after the page is gone; the test only needs that late reply to raise nothing.
		Backend.await(() -> backend.server.feedback().size() == 2);
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void emptyTooLongOrBadEmailIsRefused() {
		MainFragmentActivity a = LeftMenu.open("18900000001");
		LeftMenu.click(a, 6);
		submit(a, "  ", "");
		assertEquals(a.getString(R.string.feedback_content_null), ShadowToast.getTextOfLatestToast());
		// 151 characters trip the length limit.
		submit(a, new String(new char[151]).replace('\0', '字'), "");
		assertEquals(a.getString(R.string.feedback_content_beyond_limit), ShadowToast.getTextOfLatestToast());
		submit(a, "好用", "user@@example");
		assertEquals(a.getString(R.string.feedback_email_address_wrong), ShadowToast.getTextOfLatestToast());
		// None of the refused submissions reached the server.
		assertEquals(0, backend.server.feedback().size());
	}
}
