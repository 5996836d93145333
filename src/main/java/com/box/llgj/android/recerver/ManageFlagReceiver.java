/*
 * On each connectivity change, picks the current network: a connected Wi-Fi SSID first, else gprs
 * if mobile data is enabled, else noSignal. It saves that choice through ApplicationEx and
 * compares it with the type saved before. Moves onto or away from gprs are announced to
 * AppRankingReceiver. While a connection is up and the float window setting is off, the home
 * broadcast also reports it.
 */
package com.box.llgj.android.recerver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.box.util.Logger;
import com.box.util.MobileDataController;
import com.box.util.WifiInfo;
import com.box.llgj.android.application.ApplicationEx;
import com.box.llgj.android.cache.AppPreferences;
import com.box.llgj.android.cache.CacheStore;
import com.box.llgj.android.dao.AppTrafficDao;

/**
 * 网络切换广播：有网络切换时，记录当前网络wifi 或者gprs状态
 */
public class ManageFlagReceiver extends BroadcastReceiver {
	private String action;// 接受的广播
	private Context context;
	private AppPreferences settings;// 保存在本机的用户配置
	private ApplicationEx app;
	AppTrafficDao trafficDao;  
	@Override
	public void onReceive(Context context, Intent intent) {
		action = intent.getAction();
		this.context = context;
		handleConnectivityChange();
	}

	private void handleConnectivityChange() {
		if (action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {// 网络状态变化
			CacheStore cache = CacheStore.getInstance(context);
			settings = AppPreferences.getInstance(context);
			app = ApplicationEx.getInstanceCompat(context.getApplicationContext());
			trafficDao = AppTrafficDao.getInstance(context);
			String noticeType = app.resolveNetworkType(cache);
			WifiInfo wifi = new WifiInfo(context);
			MobileDataController mobile = new MobileDataController(context);
			// The old type has to be captured before any save below, or the comparison at the end
			// would never see a change.
			String oldType = noticeType;
			boolean netStatus = false;
			if (wifi.isConnected() && !TextUtils.isEmpty(wifi.getSsid())) {
				app.saveNetworkType(wifi.getSsid(), cache);
				noticeType = wifi.getSsid();
				netStatus = true;
			} else if (mobile.isMobileDataEnabled()) {
				noticeType = "gprs";
				app.saveNetworkType(noticeType, cache);
				netStatus = true;
			} else {
				noticeType = "noSignal";
				app.saveNetworkType(noticeType, cache);
				netStatus = false;
			}
			// This runs only when netStatus is true, so isNet is always true; losing the network
			// sends nothing.
			if(netStatus&&!settings.getFloatWindow()){
				//网络连接广播
				Intent intentNet = new Intent();
		    	intentNet.setAction("com.box.home.receiver");
		    	intentNet.putExtra("isNet", netStatus);
		    	context.sendBroadcast(intentNet); 
			}
			
			// 网络变化广播,应用排序GRPS计算广播
			if (noticeType != null && !noticeType.equals(oldType)) {
				Logger.logInfo("ManageFlagReceiver", "网络变化:"+noticeType+"，旧网络："+oldType);
				if (noticeType.equals("gprs")) {
					Intent intent2 = new Intent();
					intent2.setAction("com.box.llgj.recerver.apprankingpeceiver");
					intent2.putExtra("gprs_life_state", true);
					context.sendBroadcast(intent2);
				}else {
					if ("gprs".equals(oldType)) {
						Intent intent2 = new Intent();
						intent2.setAction("com.box.llgj.recerver.apprankingpeceiver");
						intent2.putExtra("gprs_life_state", false);
						context.sendBroadcast(intent2);
					}
				}
			}
		}
	}
}
