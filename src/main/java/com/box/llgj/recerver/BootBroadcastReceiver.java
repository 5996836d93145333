/*
 * On boot, runs MessageUtil.handleBoot, sets the boot and boot-reset flags, stores the channel as
 * "noSignal" and resets last traffic in AppTrafficDao for today's date. On shutdown, if the stored
 * channel is "gprs", it starts one NetRequest with a TrafficResponseHandler given false and 1.
 * Those are the same arguments AppRankingReceiver uses when the channel leaves gprs.
 */
package com.box.llgj.recerver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.box.base.util.SettingsStore;
import com.box.llgj.application.PublicApplication;
import com.box.llgj.db.dao.AppTrafficDao;
import com.box.llgj.handler.TrafficResponseHandler;
import com.box.llgj.net.NetRequest;
import com.box.llgj.util.DateParser;
import com.box.llgj.util.MessageUtil;

import java.util.Date;

public class BootBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		final SettingsStore settings = SettingsStore.getInstance(context);
		// 开机启动
		if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
			MessageUtil.handleBoot(context);
			settings.setBootFlag(true);
			settings.setBootResetFlag(true);
			PublicApplication.getPublicApplication(context.getApplicationContext()).applyChannel("noSignal", settings);
			// Today's date in yyyyMMdd form is the key that AppTrafficDao resets.
			String date = DateParser.format(new Date(), "yyyyMMdd");
			AppTrafficDao.getInstance(context).resetLastTraffic(date);
		} else if ("android.intent.action.ACTION_SHUTDOWN".equals(intent.getAction())) {// 关机
			String channel = PublicApplication.getPublicApplication(context.getApplicationContext()).resolveChannel(settings);

			// A null channel skips the request, and only a stored "gprs" channel sends it.
			if (null != channel && channel.equals("gprs")) {
				NetRequest get = new NetRequest(context, new Handler());
				TrafficResponseHandler hendler = new TrafficResponseHandler(context, new com.box.llgj.parser.ResponseParser(), false, 1);
				get.execute(hendler);
			}
		}
	}
}
