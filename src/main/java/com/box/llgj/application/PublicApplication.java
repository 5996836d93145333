/*
 * Application object that keeps a map of file tasks by key and caches the channel read from
 * SettingsStore. It also writes a network name to SettingsStore when none is stored: the Wi-Fi
 * SSID when Wi-Fi is connected with a non-empty name, else gprs on mobile data, else noSignal.
 */
package com.box.llgj.application;

import a.a.a.b.c;

import android.text.TextUtils;
import android.util.Log;

import com.box.base.util.SettingsStore;
import com.box.llgj.network.MobileNetworkChecker;
import com.box.llgj.network.WifiMonitor;
import com.box.llgj.util.StringUtils;

import common.system.ApplicationEx;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class PublicApplication extends ApplicationEx {

	public Map<String, c<File>> fileTasks = new HashMap<String, c<File>>();

	private String channel;

	public String getChannel() {
		// Read lazily and cached; an empty result is read again on the next call.
		if (StringUtils.isEmpty(channel)) {
			SettingsStore store = SettingsStore.getInstance(this);
			channel = store.getChannel();
		}
		return channel;
	}

	public String resolveChannel(SettingsStore ss) {
		String channel = ss.getNetworkName();
		if (TextUtils.isEmpty(channel)) {
			WifiMonitor wm = new WifiMonitor(this);
			if (wm.isWifiConnected() && !TextUtils.isEmpty(wm.getSsid())) {
				applyChannel(wm.getSsid(), ss);
			} else {
				MobileNetworkChecker mm = new MobileNetworkChecker(this);
				if (mm.isMobileConnected()) {
					applyChannel("gprs", ss);
				} else {
					applyChannel("noSignal", ss);
				}
			}
		}
		// Returns the name read on entry; any fallback chosen above is only written to the store.
		return channel;
	}

	public void applyChannel(String channel, SettingsStore ss) {
		ss.setNetworkName(channel);
	}

	@Override
	public void onCreate() {
		Log.i("PublicApplication", "onCreate");
		super.onCreate();
	}
}
