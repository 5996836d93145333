/*
 * Builds explicit broadcast intents for the message-monitor, traffic and float-window receivers,
 * and schedules or cancels repeating alarms that deliver them through AlarmManager. Each create
 * method returns an intent with a fixed action. Callers pass that intent and an id to
 * scheduleAlarm or scheduleDefaultAlarm. cancelAlarm needs an equal intent and the same id,
 * because only a PendingIntent matching the scheduled one is cancelled.
 */
package com.box.llgj.android.helper;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.box.llgj.android.recerver.FloatWindowReceiver;
import com.box.llgj.android.recerver.MessageMoniRecerver;
import com.box.llgj.android.recerver.TrafficReceiver;

public class AlarmHelper {

	/** 创建 监控短信接收器 */
	public static Intent createMessageMonitorIntent(Context context) {
		final Intent intent = new Intent(context, MessageMoniRecerver.class);
		intent.setAction("com.box.llgj.recerver.messagemonitoring");
		return intent;
	}

	/** 创建 实时流量接收器 */
	public static Intent createTrafficIntent(Context context) {
		final Intent intent = new Intent(context, TrafficReceiver.class);
		intent.setAction("com.box.llgj.recerver.trafficmonitoring");
		return intent;
	}

	/** 创建 悬浮球接收器 */
	public static Intent createFloatWindowIntent(Context context) {
		final Intent intent = new Intent(context, FloatWindowReceiver.class);
		intent.setAction("com.box.llgj.recerver.floatwindow");
		return intent;
	}

	/** 设置重复定时器 */
	public static void scheduleAlarm(Context context, Intent intent, int id,
			int triggerType, long intervalMillis) {
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		// FLAG_UPDATE_CURRENT reuses the PendingIntent for the same id and intent and refreshes
		// its extras. setRepeating then replaces the earlier alarm for that PendingIntent instead
		// of adding a second one.
		PendingIntent pi = PendingIntent.getBroadcast(context, id, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		// The first trigger is the current wall-clock time, so the receiver fires right away and
		// then every intervalMillis.
		am.setRepeating(triggerType, System.currentTimeMillis(),
				intervalMillis, pi);
	}

	/** 设置默认的重复定时器 */
	public static void scheduleDefaultAlarm(Context context, Intent intent,
			int id, long intervalMillis) {
		// RTC counts in wall-clock time and does not wake the device, so a due alarm is delivered
		// when the device next wakes.
		scheduleAlarm(context, intent, id,
				AlarmManager.RTC, intervalMillis);
	}

	/** 取消定时器 */
	public static void cancelAlarm(Context context, Intent intent, int id) {
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		am.cancel(PendingIntent.getBroadcast(context, id, intent,
				PendingIntent.FLAG_UPDATE_CURRENT));
	}
}
