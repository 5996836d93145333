/*
 * Sets up app-wide services when the app starts, but only in the process named com.box.llgj. In
 * that process, onCreate sets up the bitmap helper, stats manager, image loader and activity
 * controller. It then saves four traffic totals from FlowFormatter through SettingsStore and sets
 * up MessageUtil. A static accessor caches the application context cast to PublicApplication. The
 * low-memory and terminate callbacks clear the image loader's memory cache.
 */
package common.system;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.box.common.util.BitmapUtil;
import com.box.common.util.SettingsStore;
import com.box.image.cache.naming.FileNameGenerator;
import com.box.image.core.ImageManager;
import com.box.image.core.ImageManagerConfig;
import com.box.external.android.stats.StatsManager;
import com.box.llgj.application.PublicApplication;
import com.box.llgj.flow.FlowFormatter;
import com.box.llgj.message.MessageUtil;

/**
 *
 * 类作用：Application重载类
 * 		1.管理Activity
 *
 */
public class ApplicationEx extends Application {

	private static PublicApplication instance;
	public StatsManager statsManager;

	/**
	 * Get the app which extends this
	 */
	public static PublicApplication getPublicApplication(Context context) {
		// The first call caches the cast application context. Later calls return the cached value
		// and ignore their argument.
		if (instance == null) {
			instance = (PublicApplication) context.getApplicationContext();
		}
		return instance;
	}

	/**
	 * This field is set only in the main process, so getActivityHelper returns null in any other
	 * process.
	 */
	private com.box.llgj.activity.ActivityController activityHelper = null;

	public com.box.llgj.activity.ActivityController getActivityHelper() {
		return activityHelper;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// onCreate runs in every process the app starts. This check keeps the setup work out of
		// secondary processes.
		if (isMainProcess()) {

			BitmapUtil.init(getBaseContext());
			statsManager = new StatsManager();
			statsManager.start(getBaseContext());

			//Initialize the image manager with its configuration.
			ImageManagerConfig config = new ImageManagerConfig.Builder(getApplicationContext())
					.threadPoolSize(3)
					.threadPriority(3)
					.diskCacheSize(15000000)
					.memoryCacheSize(1500000)
					.denyMultipleSizesInMemory()
					.fileNameGenerator(new FileNameGenerator())
					.build();
			ImageManager.getInstance().init(config);
			activityHelper = com.box.llgj.activity.ActivityController.getInstance();

			// Multiplying by 1f turns each total into a float, which is then boxed into Float for
			// saveFlowSums.
			Float allSumWifi = FlowFormatter.getAllSumWifi()*1f;
			Float todaySumWifi = FlowFormatter.getTodaySumWifi()*1f;
			Float allSum = FlowFormatter.getAllSum()*1f;
			Float todaySum = FlowFormatter.getTodaySum()*1f;

			SettingsStore.getInstance(this).saveFlowSums(allSumWifi,todaySumWifi,allSum,todaySum);

			MessageUtil.init(this);
		}
	}

	/**
	 * Finds the entry whose pid matches this process and compares its name to the package name,
	 * ignoring case. It returns false if no entry matches.
	 */
	public boolean isMainProcess() {// 判断APP是运行在主进程
		int pid = android.os.Process.myPid();
		ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningAppProcessInfo appProcess : activityManager
				.getRunningAppProcesses()) {
			if (appProcess.pid == pid) {
				return appProcess.processName.equalsIgnoreCase(
						"com.box.llgj");
			}
		}
		return false;
	}

	@Override
	public void onLowMemory() {
		Log.i("ApplicationEx", "onLowMemory");
		super.onLowMemory();
		ImageManager.getInstance().clearMemory();
		System.gc();
	}

	@Override
	public void onTerminate() {
		Log.i("ApplicationEx", "onTerminate");
		super.onTerminate();
		ImageManager.getInstance().clearMemory();
		statsManager.stop();
		System.gc();
	}

}
