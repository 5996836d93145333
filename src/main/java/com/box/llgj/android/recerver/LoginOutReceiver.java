/*
 * Marks the user as logged out in a process-wide static flag and stops the monitoring service when
 * the logout broadcast arrives; this receiver only ever sets the flag to true.
 */
package com.box.llgj.android.recerver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.box.llgj.android.helper.TrafficUtils;

public class LoginOutReceiver extends BroadcastReceiver {
	
	public static boolean loggedOut;// 记录注销状态
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("com.box.llgj.recerver.loginoutReceiver")) {
			loggedOut = true;
			// 停止监听
			TrafficUtils.stopMonitoringService(context);
		}
	}
}
