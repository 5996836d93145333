/*
 * Reacts to the "com.box.llgj.recerver.apprankingpeceiver" broadcast, which ManageFlagReceiver
 * sends when the channel moves onto or off "gprs". It starts a NetRequest whose
 * TrafficResponseHandler receives the broadcast's gprs_life_state flag and 1 as its last argument.
 */
package com.box.llgj.recerver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.box.base.util.Logger;
import com.box.llgj.handler.TrafficResponseHandler;
import com.box.llgj.net.NetRequest;
import com.box.llgj.parser.ResponseParser;

public class AppRankingReceiver extends BroadcastReceiver {

	private final String tag = "AppRankingReceiver";

	public AppRankingReceiver() {
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (null == intent.getAction()) {
			return;
		}
		if (intent.getAction().equals("com.box.llgj.recerver.apprankingpeceiver")) {
			// A broadcast without this extra counts as true, so it takes the first branch.
			boolean gprsLifeState = intent.getBooleanExtra("gprs_life_state", true);
			Logger.log(tag, "计算流量：" + gprsLifeState);
			// The two branches differ only in the third constructor argument, which repeats
			// gprsLifeState.
			if (gprsLifeState) {
				NetRequest get = new NetRequest(context, new Handler());
				TrafficResponseHandler hendler = new TrafficResponseHandler(context, new ResponseParser(), true, 1);
				get.execute(hendler);
			} else {
				NetRequest get = new NetRequest(context, new Handler());
				TrafficResponseHandler hendler = new TrafficResponseHandler(context, new ResponseParser(), false, 1);
				get.execute(hendler);
			}
		}
	}
}
