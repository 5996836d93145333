/*
 * On each connectivity-change broadcast, works out the current channel and stores it through
 * PublicApplication.applyChannel, then compares it with the channel stored before. The channel is
 * the Wi-Fi network name, "gprs" for mobile data, or "noSignal". When connected with the float
 * window disabled, it tells "com.box.home.receiver" that the network is up. When the channel
 * enters or leaves "gprs", it broadcasts the app-ranking action with gprs_life_state true or
 * false, which AppRankingReceiver handles.
 */
package com.box.llgj.recerver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.box.base.util.Logger;
import com.box.base.util.SettingsStore;
import com.box.llgj.application.PublicApplication;
import com.box.llgj.db.dao.AppTrafficDao;
import com.box.llgj.tools.MobileNetworkChecker;
import com.box.llgj.tools.WifiMonitor;

public class ManageFlagReceiver extends BroadcastReceiver {

	private Context context;
	private SettingsStore settings;
	private PublicApplication application;
	AppTrafficDao trafficDao;
	private String lastAction;

	@Override
	public void onReceive(Context context, Intent intent) {
		// The action and context go into fields because onConnectivityChanged reads them there
		// instead of taking parameters.
		this.lastAction = intent.getAction();
		this.context = context;
		onConnectivityChanged();
	}

	private void onConnectivityChanged() {
		if (!lastAction.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
			return;
		}
		settings = SettingsStore.getInstance(context);
		application = PublicApplication.getPublicApplication(context.getApplicationContext());
		trafficDao = AppTrafficDao.getInstance(context);
		// This is read before applyChannel below overwrites the stored value, so it holds the
		// previous channel.
		String oldConnected = application.resolveChannel(settings);
		String currentConnected = null;
		boolean isNet = false;

		WifiMonitor wifiMonitor = new WifiMonitor(context);
		MobileNetworkChecker netchecker = new MobileNetworkChecker(context);
		// Wi-Fi takes priority when both are connected, and a Wi-Fi connection with an empty name
		// falls through to the mobile check.
		if (wifiMonitor.isConnected() && !TextUtils.isEmpty(wifiMonitor.getNetworkName())) {
			isNet = true;
			application.applyChannel(wifiMonitor.getNetworkName(), settings);
			currentConnected = wifiMonitor.getNetworkName();
		} else if (netchecker.isConnected()) {
			isNet = true;
			application.applyChannel("gprs", settings);
			currentConnected = "gprs";
		} else {
			isNet = false;
			application.applyChannel("noSignal", settings);
			currentConnected = "noSignal";
		}

		if (isNet && !settings.isFloatWindowEnabled()) {
			Intent intent = new Intent();
			intent.setAction("com.box.home.receiver");
			// 添加要传出去的数据
			intent.putExtra("isNet", isNet);
			context.sendBroadcast(intent);
		}

		// Example: old "gprs" and new "HomeWifi" sends gprs_life_state false, old "noSignal" and
		// new "gprs" sends true, and a move between two Wi-Fi names sends nothing.
		if (null != currentConnected && !currentConnected.equals(oldConnected)) {
			Logger.log("ManageFlagReceiver", "网络变化:" + currentConnected + "，旧网络：" + oldConnected);
			if (currentConnected.equals("gprs")) {
				Intent intent = new Intent();
				intent.setAction("com.box.llgj.recerver.apprankingpeceiver");
				intent.putExtra("gprs_life_state", true);
				context.sendBroadcast(intent);
			} else if (oldConnected.equals("gprs")) {
				Intent intent = new Intent();
				intent.setAction("com.box.llgj.recerver.apprankingpeceiver");
				intent.putExtra("gprs_life_state", false);
				context.sendBroadcast(intent);
			}
		}
	}
}
