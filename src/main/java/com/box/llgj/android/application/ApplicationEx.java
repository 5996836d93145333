/*
 * Process-wide application object. onCreate publishes the static instance, installs CrashHandler
 * as the default uncaught-exception handler, and starts the traffic services in the main process
 * only. The account phone and the UserFlow are read from AppPreferences and CacheStore on first
 * use and then cached. clearCache drops both, so the next getter call reloads them. The network
 * helpers work out the current connection from the cached UserFlow or from the stored connection
 * way.
 */
package com.box.llgj.android.application;

import android.content.ContentResolver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.box.util.MobileDataController;
import com.box.util.WifiInfo;
import com.box.image.loader.ImageLoader;
import com.box.llgj.android.cache.AppPreferences;
import com.box.llgj.android.cache.CacheStore;
import com.box.llgj.android.crash.CrashHandler;
import com.box.llgj.android.entity.UserFlow;
import com.box.llgj.android.helper.TrafficUtils;
import com.box.llgj.android.sms.SmsObserver;
import com.lidroid.xutils.util.LogUtils;

public class ApplicationEx extends BoxApplication {

    /**
     * Set in onCreate, so getInstance throws until then.
     */
    public static ApplicationEx instance;
    private String phoneNumber;
    private UserFlow userFlow;
    public ContentResolver contentResolver;
    public SmsObserver smsObserver;

    public ApplicationEx() {
        super(768, 1280, false);
    }

    @Deprecated
    public static ApplicationEx getInstanceCompat(Object caller) {
        return getInstance();
    }

    /**
     * Throws instead of returning null, so a call made before onCreate fails at once.
     */
    public static ApplicationEx getInstance() {
        if (instance == null) {
            throw new NullPointerException("MyApplication is null!");
        }
        return instance;
    }

    public String getPhoneNumber() {
        // An empty string counts as unset, so the number is read from preferences again.
        if (TextUtils.isEmpty(phoneNumber)) {
            phoneNumber = AppPreferences.getInstance(this).getAccountPhone();
        }
        return phoneNumber;
    }

    public boolean isMobileNetwork() {
        UserFlow flow = getUserFlow();
        // Any nonzero type3g counts as mobile, whatever typeWifi holds.
        return flow.type3g != 0;
    }

    public int getNetworkType() {
        UserFlow flow = getUserFlow();
        // The mobile type wins when it is nonzero. With type3g 0 and typeWifi 2 the result is 2,
        // and with both at 0 it is 0.
        return (flow.type3g != 0 ? flow.type3g
                : flow.typeWifi);
    }

    /**
     * 获取当前网络为何种网络，比如可能是wifi名称、gprs或是noSignal 即无网络信号
     */
    public String resolveNetworkType(CacheStore dataStore) {
        // A store whose cache is null is swapped for the application's shared CacheStore before
        // reading.
        if (dataStore.getCache() == null) {
            dataStore = CacheStore.getInstance(this);
        }

        String networkType = dataStore.getConnectionNetWay();
        // The connection is probed only when nothing is stored. A connected Wi-Fi with a non-empty
        // SSID stores that SSID; otherwise the value is "gprs" or "noSignal", depending on whether
        // mobile data is enabled.
        if (TextUtils.isEmpty(networkType)) {
            WifiInfo wifiInfo = new WifiInfo(this);
            if (wifiInfo.isConnected()
                    && !TextUtils.isEmpty(wifiInfo.getSsid())) {// wifi连接
                saveNetworkType(wifiInfo.getSsid(), dataStore);
            } else {
                // wifi无连接，获取移动网络状态
                MobileDataController mobileDataController = new MobileDataController(
                        this);
                if (mobileDataController.isMobileDataEnabled()) {// 移动网络连接
                    saveNetworkType("gprs", dataStore);
                } else {// 移动网络无连接
                    saveNetworkType("noSignal", dataStore);
                }
            }
        }
        return networkType;
    }

    public void saveNetworkType(String networkType, CacheStore dataStore) {
        dataStore.setConnectionNetWay(networkType);
    }

    public UserFlow getUserFlow() {
        if (userFlow == null) {
            // This may yield null. The check below then returns a fresh UserFlow without storing
            // it, so the next call tries the cache again.
            userFlow = CacheStore.getInstance(this).getUserFlow(this);
        }
        return userFlow == null ? new UserFlow() : userFlow;
    }

    public void setUserFlow(UserFlow userFlow) {
        this.userFlow = userFlow;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // This runs after super.onCreate, so BoxApplication's setup and onAppInit have already
        // happened when the instance is published.
        instance = this;
        // create captures the current default handler before this line replaces it, so crashes can
        // still be passed on to the previous handler.
        CrashHandler handler = CrashHandler.create();
        Thread.setDefaultUncaughtExceptionHandler(handler);
        // 只在主进程中才需要初始化以下内容
        if (isMainProcess()) {

            TrafficUtils.ensureServicesRunning(this);
        }
    }

    // 清除应用中的缓存信息
    public void clearCache() {
        userFlow = null;
        phoneNumber = null;
    }

    @Override
    public void onLowMemory() {
        LogUtils.i("onLowMemory");
        super.onLowMemory();
        // Also frees the image loader's memory cache, on top of the base class's handling.
        ImageLoader.getInstance().clearMemoryCache();
        System.gc();
    }

    @Override
    public void onTerminate() {
        LogUtils.i("onTerminate");
        super.onTerminate();
        ImageLoader.getInstance().clearMemoryCache();
        ioService.shutdown();
        System.gc();
    }

    @Override
    protected void onAppInit() {

    }

    public PackageInfo getPackageInfo() {
        PackageInfo info = null;
        try {
            // On NameNotFoundException an empty PackageInfo is returned instead, with versionName
            // null and versionCode 0, so callers never get null.
            info = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace(System.err);
        }

        if (info == null)
            info = new PackageInfo();
        return info;
    }


}
