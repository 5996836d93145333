/*
 * Keeps two repeating alarms scheduled while this service lives, and starts the service again
 * whenever it is destroyed unless the user has logged out. The service and LoginOutReceiver share
 * the static loggedOut flag. If the flag is set when the service is destroyed, the service cancels
 * the welcome notification and both alarms, clears the flag, and stops WindowsFloatService.
 */
package com.box.llgj.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.box.common.util.Logger;
import com.box.llgj.R;
import com.box.llgj.alarm.AlarmUtil;
import com.box.llgj.recerver.LoginOutReceiver;

/**
 * 监控service，使app退出后重启
 *
 */
public class MonitoringService extends Service {

    private final String tag = "MonitoringService";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        // 10 * 60 * 1000L is 600000 ms, so the slow task repeats every ten minutes. Its request
        // code 0 must match the one passed to cancel in onDestroy.
        AlarmUtil.setRepeating(this, AlarmUtil.getSlowTask(this), 0, 10 * 60 * 1000L);
        // The fast task repeats every 7500 ms, which is 7.5 seconds, under request code 1.
        AlarmUtil.setRepeating(this, AlarmUtil.getFastTask(this), 1, 7500L);
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, 3, startId);
    }

    @Override
    public void onDestroy() {
        Logger.log(tag, "是否正常退出" + LoginOutReceiver.loggedOut);
        if (LoginOutReceiver.loggedOut) {// 用户注销
            // 取消通知
            NotificationManager notificationManager = (NotificationManager) this
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(R.string.welcome);
            // 取消闹钟
            AlarmUtil.cancel(this, AlarmUtil.getSlowTask(this), 0);
            AlarmUtil.cancel(this, AlarmUtil.getFastTask(this), 1);
            // Clearing the flag means the next destroy after a new login restarts the service
            // again.
            LoginOutReceiver.loggedOut = false;
            // 关闭悬浮动画
            stopService(new Intent(this, WindowsFloatService.class));
        } else {
            // 重启service
            startService(new Intent(this, MonitoringService.class));
        }
    }

}
