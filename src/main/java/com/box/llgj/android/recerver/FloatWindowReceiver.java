/*
 * Keeps the floating ball in step with whether the home screen is in front. Each float-window
 * broadcast compares the top task's package with all launcher packages and with
 * FloatWindowManager's showing state, then posts a show, hide or refresh to the handler. The
 * context is stored in a field first because isLauncherOnTop and getHomePackageNames read it from
 * there.
 */
package com.box.llgj.android.recerver;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;

import com.box.llgj.android.helper.FloatWindowManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 悬浮窗广播
 * com.box.llgj.recerver.floatwindow
 */
public class FloatWindowReceiver extends BroadcastReceiver {
	private Context context;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		if (intent != null && intent.getAction().equals("com.box.llgj.recerver.floatwindow")) {
			boolean isHome = isLauncherOnTop();
			boolean isShow = FloatWindowManager.isShowing();
			// Four cases: home and hidden shows the ball; away and shown hides both ball and
			// panel; home and shown only refreshes the percentage; away and hidden does nothing.
			if (isHome && !isShow) {
				handler.post(new Runnable() {
					public void run() {
						FloatWindowManager.showFloatBall(context.getApplicationContext());
					}
				});
			} else if (!isHome && isShow) {
				handler.post(new Runnable() {
					public void run() {
						FloatWindowManager.hideFloatBall(context.getApplicationContext());
						FloatWindowManager.hideFloatPanel(context.getApplicationContext());
					}
				});
			} else if (isHome && isShow) {
				handler.post(new Runnable() {
					public void run() {
						FloatWindowManager.updatePercent(context.getApplicationContext());
					}
				});
			}
		}
	}
	
	/**
	 * 判断桌面是否处于前台
	 */
	@SuppressWarnings("deprecation")
	private boolean isLauncherOnTop() {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the top task is asked for, and its top activity's package decides the result.
		List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
		if (getHomePackageNames().contains(runningTaskInfos.get(0).topActivity.getPackageName())) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * 获取属于桌面应用程序的包名称
	 * 
	 * @return 包括多个桌面应用程序包名的列表
	 */
	private List<String> getHomePackageNames() {
		List<String> names = new ArrayList<String>();
		PackageManager packageManager = context.getPackageManager();
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		// Querying MAIN with CATEGORY_HOME makes any installed launcher count, not just the
		// default one; MATCH_DEFAULT_ONLY keeps only activities that also accept the default
		// category.
		List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		for (ResolveInfo resolveInfo : resolveInfos) {
			names.add(resolveInfo.activityInfo.packageName);
		}
		return names;
	}
	
	/**
	 * Created when the receiver is constructed, so posted runnables run on that thread's looper.
	 */
	private final Handler handler = new Handler();
}
