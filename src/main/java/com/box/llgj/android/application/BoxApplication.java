/*
 * Base Application that keeps a design screen size and a scale flag for DimenUtil. Its onCreate
 * initialises DimenUtil and records the SDK version. Only in the main process does it create and
 * init the AsyncIoService and then call the abstract onAppInit hook.
 */
package com.box.llgj.android.application;

import android.app.ActivityManager;
import android.app.Application;

import com.box.util.ActivityStack;
import com.box.util.DimenUtil;
import com.box.external.android.service.AsyncIoService;
import com.lidroid.xutils.util.LogUtils;

public abstract class BoxApplication extends Application {

    public AsyncIoService ioService;
    private int sdkVersion;
    private int screenWidth;
    private int screenHeight;
    private boolean autoScale;
    private static BoxApplication instance;
    private ActivityStack activityStack = null;

    private BoxApplication() {
    }

    public BoxApplication(int screenWidth, int screenHeight, boolean autoScale) {
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.autoScale = autoScale;
    }

    public ActivityStack getActivityStack() {
        // Fetched from ActivityStack once and reused after that.
        if (activityStack == null) {
            activityStack = ActivityStack.getInstance();
        }
        return activityStack;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Uses the size given to the constructor, for example 768 by 1280 from ApplicationEx.
        DimenUtil.init(this, screenWidth, screenHeight, autoScale);

        sdkVersion = DimenUtil.getVersion();

        // 只在主进程中才需要初始化以下内容
        if (isMainProcess()) {
            ioService = new AsyncIoService();
            ioService.init(this);
            // Subclasses get this hook only in the main process, after ioService is initialised.
            onAppInit();
        }
    }

    /**
     * 通知应用初始化主进程才需要的对象或变量
     */
    protected abstract void onAppInit();

    @Override
    public void onLowMemory() {
        LogUtils.i("onLowMemory");
        super.onLowMemory();
        System.gc();
    }

    @Override
    public void onTerminate() {
        LogUtils.i("onTerminate");
        super.onTerminate();

        ioService.shutdown();
        System.gc();
    }

    /**
     * Finds this process's pid among the running processes and compares its name with the package
     * name, ignoring case. A secondary process, whose name carries a suffix, does not match, and
     * no match at all yields false.
     */
    protected boolean isMainProcess() {
        int pid = android.os.Process.myPid();
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
            if (process.pid == pid
                    && process.processName.equalsIgnoreCase("com.box.llgj")) {
                return true;
            }
        }
        return false;
    }

}
