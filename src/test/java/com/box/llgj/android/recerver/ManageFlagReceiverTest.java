/*
 * Checks the connectivity-change receiver. change puts the shadow Wi-Fi, telephony and
 * connectivity services into one of three states, sends CONNECTIVITY_ACTION and collects the
 * broadcasts the receiver sends on, as text. stored reads the connection way the receiver saved in
 * CacheStore: the SSID on Wi-Fi, "gprs" on mobile data, "noSignal" offline. The tests check which
 * follow-up broadcasts each transition produces.
 */
package com.box.llgj.android.recerver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import com.box.llgj.android.cache.AppPreferences;
import com.box.llgj.android.cache.CacheStore;

@RunWith(RobolectricTestRunner.class)
public class ManageFlagReceiverTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/** Puts the device on Wi-Fi (ssid), on mobile data ("") or offline (null), sends the change and returns what it sent on. */
	private List<String> change(String ssid) {
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		// Offline uses an empty SSID and no active network at all.
		shadowOf(wifi).setSSID(ssid == null ? "" : ssid);
		shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(wifi);
		shadowOf(app.getSystemService(TelephonyManager.class)).setDataEnabled(ssid != null);
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ssid == null ? null
				: ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ssid.isEmpty() ? ConnectivityManager.TYPE_MOBILE
						: ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// Cleared so only broadcasts caused by this change are collected.
		shadowOf(app).clearBroadcastIntents();
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		List<String> sent = new ArrayList<>();
		// The defaults differ (false for home, true for ranking), so a missing extra shows up as
		// the opposite of what a sender would set.
		for (Intent i : shadowOf(app).getBroadcastIntents())
			if (i.getAction().equals("com.box.home.receiver"))
				sent.add("home " + i.getBooleanExtra("isNet", false));
			else if (i.getAction().equals("com.box.llgj.recerver.apprankingpeceiver"))
				sent.add("ranking " + i.getBooleanExtra("gprs_life_state", true));
		return sent;
	}

	private String stored() {
		return CacheStore.getInstance(app).getConnectionNetWay();
	}

	@Test
	public void changeStoresTypeAndTellsHomeAndRanking() {
		// Wi-Fi only tells home; the move to mobile tells both, ranking with data on; going
		// offline tells only ranking, with data off.
		assertEquals("[home true]", change("Home").toString());
		assertEquals("Home", stored());
		assertEquals("[home true, ranking true]", change("").toString());
		assertEquals("gprs", stored());
		assertEquals("[ranking false]", change(null).toString());
		assertEquals("noSignal", stored());
	}

	@Test
	public void unchangedTypeSkipsRankingAndFloatWindowSkipsHome() {
		change("");
		// A second change to mobile with the type unchanged sends no ranking broadcast.
		assertEquals("[home true]", change("").toString());
		AppPreferences.getInstance(app).setFloatWindow(true);
		// With the float window on, home is not told; leaving gprs for Wi-Fi still tells ranking
		// that data is off.
		assertEquals("[ranking false]", change("Office").toString());
		assertEquals("Office", stored());
	}
}
