/*
 * Reacts to the app-ranking broadcast by starting an AppTrafficTask through ResultForwardAction.
 * The task's boolean tells it whether the device has just moved onto mobile data (true) or away
 * from it (false), as ManageFlagReceiver reports in the extra.
 */
package com.box.llgj.android.recerver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.box.util.Logger;
import com.box.external.download.TextResponse;
import com.box.llgj.android.action.ResultForwardAction;
import com.box.llgj.android.task.AppTrafficTask;

/**
 * 应用流量排行广播
 *
 */
public class AppRankingReceiver extends BroadcastReceiver {

	private final String tag = "AppRankingReceiver";
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction() != null && intent.getAction().equals("com.box.llgj.recerver.apprankingpeceiver")) { 
			// A broadcast without the extra defaults to true and is handled as a move onto mobile
			// data.
			boolean isGrpsUser = intent.getBooleanExtra("gprs_life_state", true);
			Logger.logInfo(tag, "计算流量："+isGrpsUser);
			if (isGrpsUser){ 
				new ResultForwardAction(context, new Handler()).startRequest(new AppTrafficTask(context, new TextResponse(), true, 1));
			}else {  
				new ResultForwardAction(context, new Handler()).startRequest(new AppTrafficTask(context, new TextResponse(), false, 1));
			}
		}
	}
 
}
