/*
 * Checks that requests built by ApiRequests or UrlRequestAction report back through a Handler, one
 * Message per request: what is the request code, arg1 is 0 with the JSON text in obj on success,
 * and arg1 is -1 with a fixed error text on failure. The handler copies every message into got.
 * The tests read from that map through reply, which waits for a request code and fails unless that
 * request succeeded. Together the tests cover two requests running at once, a signed request whose
 * dycs payload was swapped after signing, an HTTP error and a refused connection.
 */
package com.box.llgj.android.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.box.llgj.android.Backend;
import com.box.llgj.android.action.SignedPostAction;
import com.box.llgj.android.action.UrlRequestAction;
import com.box.llgj.android.cache.AppPreferences;

import java.net.ServerSocket;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ApiRequestsTest {
	@Rule
	public Backend backend = new Backend();

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Keyed by msg.what, so two requests that shared a request code would overwrite each other's
	 * reply here.
	 */
	private final Map<Integer, Message> got = new HashMap<>();
	/** 与 BaseActivity.mBaseHandler 相同的投递：what 为请求码，obj 为文本，arg1 为 -1 表示出错 */
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// The Looper recycles a Message once handleMessage returns, so a copy is kept rather
			// than the original.
			got.put(msg.what, Message.obtain(msg));
		}
	};

	/**
	 * Waits until a message for this code has arrived, asserts it was a success (arg1 0), then
	 * parses obj as a JSON object; a failed request makes this assertion fail rather than the
	 * parse.
	 */
	private JSONObject reply(int requestCode) throws Exception {
		Backend.await(() -> got.containsKey(requestCode));
		assertEquals(0, got.get(requestCode).arg1);
		return new JSONObject((String) got.get(requestCode).obj);
	}

	@Test
	public void repliesReachTheCallerByRequestCode() throws Exception {
		AppPreferences.getInstance(app).saveLogin(app, "18900000001");
		SignedPostAction version = ApiRequests.buildGetVersion(app, handler);
		UrlRequestAction assets = ApiRequests.buildAssetsQuery(app, handler);
		// Distinct codes are what let both replies be told apart in got while the two requests are
		// in flight together.
		assertNotEquals(version.getRequestCode(), assets.getRequestCode());
		assertEquals(1, reply(version.getRequestCode()).getJSONArray("resultSet").getJSONObject(0).getInt("VERSIONCODE"));
		assertEquals("YJ10", reply(assets.getRequestCode()).getJSONArray("discountList").getJSONObject(0).getString("discountCoding"));
	}

	@Test
	public void signedRequestIsAnsweredTamperedOneRefused() throws Exception {
		AppPreferences.getInstance(app).saveLogin(app, "18900000001");
		// The text mixes non-ASCII characters with &, =, +, an already-encoded %25, a quote and
		// brackets, so a stored value equal to it shows that form encoding, JSON escaping and
		// signing all preserved it.
		String text = "流量 a&b=c+d%25\"[]";
		SignedPostAction ok = ApiRequests.buildAddSuggest(app, text, "a@b.cn", handler);
		assertEquals(0, reply(ok.getRequestCode()).getInt("code"));
		assertEquals(Arrays.asList("18900000001", text, "a@b.cn"), Arrays.asList(backend.server.feedback().get(0)));

		// The signature is computed over phone ...0001, then dycs is replaced with phone ...0002,
		// so the sent content no longer matches its signature.
		HashMap<String, String> params = ApiParams.buildSignedParams(Arrays.asList("18900000001", text, ""), "khd_llgj_addSuggest");
		params.put("dycs", SignUtil.encodeJsonArray(Arrays.asList("18900000002", text, "")));
		UrlRequestAction tampered = new UrlRequestAction(app, backend.server.url() + "/llgjdse/sql/execute.shtml", handler);
		tampered.postParams(params);
		assertEquals("sign error", reply(tampered.getRequestCode()).getString("msg"));
		// Still one feedback row: the refused request stored nothing.
		assertEquals(1, backend.server.feedback().size());
	}

	@Test
	public void failureDeliversErrorText() throws Exception {
		UrlRequestAction notFound = new UrlRequestAction(app, backend.server.url() + "/missing", handler);
		notFound.postParams(new HashMap<String, String>());
		int port;
		// Binding port 0 gets a free port from the OS; closing the socket leaves nothing listening
		// there, so a connection to it is refused.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		System.setProperty("llgj.server", "http://127.0.0.1:" + port);
		SignedPostAction down = ApiRequests.buildGetVersion(app, handler);
		// Both failures are awaited together because reply would fail on their arg1 of -1.
		Backend.await(() -> got.size() == 2);
		assertEquals(-1, got.get(notFound.getRequestCode()).arg1);
		assertEquals("管家很忙，请稍后重试", got.get(notFound.getRequestCode()).obj);
		assertEquals(-1, got.get(down.getRequestCode()).arg1);
		// httpclient 4.5 throws a refused connection as a plain ConnectException (Android's client wrapped it in HttpHostConnectException)
		assertEquals("管家很忙，请稍后重试", got.get(down.getRequestCode()).obj);
	}
}
