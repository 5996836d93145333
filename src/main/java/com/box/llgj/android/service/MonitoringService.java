/*
 * Runs in the background to keep two periodic jobs going while the user is logged in. onCreate
 * hands AlarmHelper two intents with slots 0 and 1, and onDestroy passes the same intent and slot
 * pairs to cancelAlarm. onDestroy reads the static LoginOutReceiver.loggedOut flag, which it
 * shares with that receiver. When the flag is set, the service tears everything down and clears
 * the flag; otherwise it starts itself again.
 */
package com.box.llgj.android.service;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.box.util.Logger;
import com.box.llgj.R;
import com.box.llgj.android.helper.AlarmHelper;
import com.box.llgj.android.recerver.LoginOutReceiver;

public class MonitoringService extends Service {

    private final String tag = "MonitoringService";

    public MonitoringService() {
    }

    @Override
    public void onCreate() {
        // The slot numbers 0 and 1 must match the ones passed to cancelAlarm in onDestroy, or the
        // alarms would not be cancelled.
        AlarmHelper.scheduleDefaultAlarm(this, AlarmHelper.createMessageMonitorIntent(this), 0, AlarmManager.INTERVAL_FIFTEEN_MINUTES);
        AlarmHelper.scheduleDefaultAlarm(this, AlarmHelper.createTrafficIntent(this), 1, 7500L);
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients can only start this service, not bind to it.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // START_STICKY is 1 and START_REDELIVER_INTENT is 3, so the OR evaluates to 3, which is
        // START_REDELIVER_INTENT.
        return Service.START_REDELIVER_INTENT | Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        Logger.logInfo(tag, "是否正常退出" + LoginOutReceiver.loggedOut);
        if (LoginOutReceiver.loggedOut) {
            NotificationManager mNotificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
            // The notification id is the app_name resource id, so whatever posts the notification
            // must use the same id.
            mNotificationManager.cancel(R.string.app_name);
            AlarmHelper.cancelAlarm(MonitoringService.this,
                    AlarmHelper.createMessageMonitorIntent(MonitoringService.this), 0);
            AlarmHelper.cancelAlarm(MonitoringService.this,
                    AlarmHelper.createTrafficIntent(MonitoringService.this), 1);
            // The flag is cleared so that a later destruction without a new logout restarts the
            // service.
            LoginOutReceiver.loggedOut = false;
            stopService(new Intent(this, FloatWindowService.class));
        } else {
            // not a regular logout: restart the service
            startService(new Intent(this, MonitoringService.class));
        }
    }
}
