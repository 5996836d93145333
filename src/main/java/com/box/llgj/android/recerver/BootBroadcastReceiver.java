/*
 * Resets traffic bookkeeping when the device boots, and records app traffic at shutdown if the
 * last saved network was mobile data.
 */
package com.box.llgj.android.recerver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.box.util.DateUtils;
import com.box.external.download.TextResponse;
import com.box.llgj.android.action.ResultForwardAction;
import com.box.llgj.android.application.ApplicationEx;
import com.box.llgj.android.cache.AppPreferences;
import com.box.llgj.android.cache.CacheStore;
import com.box.llgj.android.dao.AppTrafficDao;
import com.box.llgj.android.helper.TrafficUtils;
import com.box.llgj.android.task.AppTrafficTask;

import java.util.Date;

public class BootBroadcastReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		AppPreferences settings = AppPreferences.getInstance(context);
		CacheStore cache = CacheStore.getInstance(context);
		String bootCompletedAction = "android.intent.action.BOOT_COMPLETED";
		String shutdownAction = "android.intent.action.ACTION_SHUTDOWN";
		if (bootCompletedAction.equals(intent.getAction()))
		{ 
			TrafficUtils.ensureServicesRunning(context);
			//开机重置生成提示框数据
			settings.setGprsWarning(true); 
			settings.setWifiWarning(true); 
			// Saving noSignal means the first connectivity change after boot is compared against
			// noSignal in ManageFlagReceiver, so a move to gprs there counts as a change.
			ApplicationEx.getInstance().saveNetworkType("noSignal", cache);
			// 重置应用流量记录
			AppTrafficDao appTrafficDao = AppTrafficDao.getInstance(context);
			appTrafficDao.resetLastTraffic(DateUtils.formatDate(new Date(),"yyyyMMdd"));
		} else if (shutdownAction.equals(intent.getAction())){
			String noticeType = ApplicationEx.getInstance().resolveNetworkType(cache);
			// Only a saved type of gprs triggers this final run with false, the same call that
			// ManageFlagReceiver's off-gprs broadcast leads to.
			if (noticeType!=null&&noticeType.equals("gprs")){
				new ResultForwardAction(context, new Handler()).startRequest(new AppTrafficTask(context, new TextResponse(), false, 1));
			}
		}
	}
}
