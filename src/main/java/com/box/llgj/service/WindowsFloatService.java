package com.box.llgj.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.box.llgj.canvas.view.FloatView;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 类作用：悬浮service
 *
 */
public class WindowsFloatService extends Service implements FloatView.Callback {

    /**
     *	监控的包名集合
     */
    private List<String> homePackages;
    private ActivityManager activityManager;

    /**
     * 判断桌面界面是否进入栈顶
     */
    public boolean isLauncherForeground() {
        if (activityManager == null) {
            activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        }
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
        // Only the topmost task is checked. homePackages must already be loaded, which onCreate
        // does.
        return homePackages.contains(runningTaskInfos.get(0).topActivity.getPackageName());
    }

    private FloatView floatView;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 200 is a one-second poll that reschedules itself. The view is shown only
            // while a launcher is on top. The loop ends once floatView is null after onDestroy.
            switch (msg.what) {
                case 200:
                    if (floatView != null) {
                        if (isLauncherForeground()) {
                            // The added flag keeps addToWindow and removeFromWindow from running
                            // twice for the same state.
                            if (!floatView.isAdded()) {
                                floatView.addToWindow();
                                floatView.setAdded(true);
                            }
                        } else {
                            if (floatView.isAdded()) {
                                floatView.removeFromWindow();
                                floatView.setAdded(false);
                            }
                        }
                        handler.sendEmptyMessageDelayed(200, 1 * 1000L);
                    }
                    break;
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        homePackages = loadHomePackages();
        // 创建floatView
        floatView = new FloatView(this, this);
        floatView.createView();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        // Drop any pending poll first, so repeated starts do not run parallel one-second loops.
        handler.removeMessages(200);
        handler.sendEmptyMessage(200);
        String progress = intent.getStringExtra("progress");
        // Rebuild the launcher list and view if they were cleared.
        if (floatView == null) {
            homePackages = loadHomePackages();
            floatView = new FloatView(this, this);
            floatView.createView();
        }
        if (progress != null && floatView != null) {
            // Refresh only when the progress extra differs from the text already shown.
            if (!floatView.progressText.getText().toString().equals(progress)) {
                floatView.refresh();
            }
        }
    }

    private Intent intent;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        this.intent = intent;
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean stopService(Intent name) {
        return super.stopService(name);
    }

    @Override
    public void onDestroy() {
        floatView = null;
        super.onDestroy();
    }

    /**
     * 获取桌面应用名称集合
     */
    private List<String> loadHomePackages() {
        List<String> homePackages = new ArrayList<String>();
        PackageManager packageManager = getPackageManager();
        // 查询桌面应用
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        // The launcher list is built only when the view is created, so launchers installed
        // afterwards are not matched.
        List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(
                intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolveInfo : resolveInfos) {
            homePackages.add(resolveInfo.activityInfo.packageName);
        }
        return homePackages;
    }

}
