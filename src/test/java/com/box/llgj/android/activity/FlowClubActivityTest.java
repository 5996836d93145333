/*
 * Drives the flow club screen under Robolectric against the Backend rule's server. The screen
 * loads an entrance URL built from the bound number, and the test fetches that page itself. It
 * then fakes WebView history and client callbacks to check the toolbar and the retry panel.
 * timeoutShowsRetryPanel is static and takes any Activity that has these view ids.
 */
package com.box.llgj.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import com.box.llgj.R;
import com.box.llgj.android.Backend;

@RunWith(RobolectricTestRunner.class)
public class FlowClubActivityTest {
	@Rule
	public Backend backend = new Backend();

	/** Robolectric's WebView loads nothing: the page the screen's URL names is fetched here. */
	static String page(String url) throws Exception {
		// Reads the whole body as UTF-8 so the Chinese text compares as written; an unreachable
		// host or HTTP error throws out of the test.
		return new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	private FlowClubActivity open() throws Exception {
		// Binding must come first, because setup() builds the entrance URL from the bound number.
		Subscriber.bind("18900000001");
		return Robolectric.buildActivity(FlowClubActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), FlowClubActivity.class)).setup().get();
	}

	/** Hot grid 3: the club page from the stand-in for the (encrypted) number; toolbar back/forward/refresh/home. */
	@Test
	public void loadsClubPageAndToolbarFollowsHistory() throws Exception {
		FlowClubActivity a = open();
		WebView web = a.findViewById(R.id.doingArea);
		ShadowWebView shadow = shadowOf(web);
		String url = shadow.getLastLoadedUrl();
		// The page greets the plain number although the URL never carries it, so the server reads
		// the number back from the mobile parameter.
		assertTrue(url, url.startsWith(backend.server.url() + "/activity/entrance?mobile=") && url.contains("&direct=tag2"));
		assertFalse(url.contains("18900000001"));
		String html = page(url);
		assertTrue(html.contains("<h3>流量俱乐部</h3>") && html.contains("18900000001，您好"));

		// Two entries make back possible and forward not; the load callbacks let the screen set
		// its toolbar from that history.
		shadow.pushEntryToHistory(url);
		shadow.pushEntryToHistory(url + "#more");
		shadow.performSuccessfulPageLoadClientCallbacks();
		a.findViewById(R.id.web_goHome).performClick();
		// Idling runs work the Home tap posted before the last URL is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(url, shadow.getLastLoadedUrl());
		View back = a.findViewById(R.id.web_goback), next = a.findViewById(R.id.web_gonext);
		assertTrue(back.isEnabled() && !next.isEnabled() && a.findViewById(R.id.web_refresh).isEnabled());
		back.performClick();
		assertTrue(!back.isEnabled() && next.isEnabled());
		next.performClick();
		a.findViewById(R.id.web_refresh).performClick();
		// One string holds all three counts, so a failure shows each of them.
		assertEquals("1 1 1", shadow.getGoBackInvocations() + " " + shadow.getGoForwardInvocations() + " " + shadow.getReloadInvocations());
	}

	/** A page still loading after 15 s: the screen's timer shows the retry panel; tapping it loads the page again. */
	static void timeoutShowsRetryPanel(Activity a) throws Exception {
		WebView web = a.findViewById(R.id.doingArea);
		String url = shadowOf(web).getLastLoadedUrl();
		// Only onPageStarted fires and no finish follows, so the page stays loading until the
		// screen's timer runs out.
		shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
		// Sleeps the full 15 s on the real clock, so this test takes at least that long.
		Thread.sleep(15000);
		Backend.await(() -> a.findViewById(R.id.NoDta_layout).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, web.getVisibility());
		// A blank load first makes the next check prove that the retry tap reloaded the original
		// URL.
		web.loadUrl("about:blank");
		a.findViewById(R.id.timeOut).performClick();
		assertEquals(View.VISIBLE, web.getVisibility());
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void timeoutShowsRetryPanel() throws Exception {
		timeoutShowsRetryPanel(open());
	}

	/** A load error shows the message and the retry panel; tapping it loads the page again. */
	@Test
	public void loadErrorShowsRetryPanel() throws Exception {
		FlowClubActivity a = open();
		WebView web = a.findViewById(R.id.doingArea);
		String url = shadowOf(web).getLastLoadedUrl();
		shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
		// -2 is WebViewClient.ERROR_HOST_LOOKUP; idling lets the screen post its toast and panel
		// change.
		shadowOf(web).getWebViewClient().onReceivedError(web, -2, "net::ERR_NAME_NOT_RESOLVED", url);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("网络异常，请检查您的网络", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, a.findViewById(R.id.NoDta_layout).getVisibility());
		assertEquals(View.GONE, web.getVisibility());
		shadowOf(web).performSuccessfulPageLoadClientCallbacks();
		a.findViewById(R.id.timeOut).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, a.findViewById(R.id.NoDta_layout).getVisibility());
		assertEquals(View.VISIBLE, web.getVisibility());
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
	}
}
