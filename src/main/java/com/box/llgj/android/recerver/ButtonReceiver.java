/*
 * Opens the notice center when the notification button broadcast arrives.
 */
package com.box.llgj.android.recerver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.box.llgj.android.activity.NoticeCenterActivity;

/**
 * 通知栏切换广播：有新通知时，用户点击按钮的跳转
 * com.box.llgj.recerver.msg_notification_notice
 */
public class ButtonReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("com.box.llgj.recerver.msg_notification_notice")) {
			Intent clientIntent = new Intent(context.getApplicationContext(), NoticeCenterActivity.class);
			// A receiver's Context is not an Activity, and starting an activity from it without
			// FLAG_ACTIVITY_NEW_TASK fails.
			clientIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(clientIntent);
		}
	}
}
