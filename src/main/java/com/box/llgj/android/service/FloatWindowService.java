/*
 * Started service that, while alive, broadcasts the float-window intent once a second from a
 * Handler loop. When destroyed, it stops the loop and hides the ball and the panel.
 */
package com.box.llgj.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.box.llgj.android.helper.AlarmHelper;
import com.box.llgj.android.helper.FloatWindowManager;

/**
 *
 * 类作用：悬浮service
 *
 */
public class FloatWindowService extends Service {

    /**
     * Built with the no-argument Handler constructor while the service is created on the main
     * thread, so ticks and broadcasts run on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 200 is a one-second poll that reschedules itself. Each tick asks
            // FloatWindowReceiver to show, hide or refresh the ball. onDestroy removes the message.
            switch (msg.what) {
                case 200:
                    sendBroadcast(AlarmHelper.createFloatWindowIntent(FloatWindowService.this));
                    handler.sendEmptyMessageDelayed(200, 1 * 1000L);
                    break;
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        // Drop any pending poll first, so repeated starts do not run parallel one-second loops.
        handler.removeMessages(200);
        handler.sendEmptyMessage(200);
    }

    private Intent intent;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        this.intent = intent;
        // The default implementation calls onStart, which is what starts the poll; without the
        // super call the loop would never begin.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean stopService(Intent name) {
        return super.stopService(name);
    }

    @Override
    public void onDestroy() {
        // Removing the message first keeps an already queued tick from posting again after the
        // windows are hidden.
        handler.removeMessages(200);
        FloatWindowManager.hideFloatBall(this);
        FloatWindowManager.hideFloatPanel(this);
        super.onDestroy();
    }

}
