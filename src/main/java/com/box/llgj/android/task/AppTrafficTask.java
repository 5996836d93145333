/*
 * Records per-app network byte usage for today. execute wipes stored records when trafficType is
 * 3, then walks installed packages that request INTERNET. For each, it reads the uid's received
 * plus sent byte counter and compares it with the baseline kept in today's AppTraffic row, then
 * wakes the callback. Existing rows are updated as they are met, and new rows are inserted in one
 * batch at the end.
 */
package com.box.llgj.android.task;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import common.base.async.task.Task;

import com.box.util.DateUtils;
import com.box.util.Logger;
import com.box.external.download.TextResponse;
import com.box.llgj.android.cache.AppPreferences;
import com.box.llgj.android.dao.AppTrafficDao;
import com.box.llgj.android.entity.AppTraffic;
import com.box.llgj.android.traffic.TrafficFormatter;
import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AppTrafficTask extends Task {
	private final String tag = "AppTrafficTask";
	private final TextResponse callback;
	private final Context context;
	private final AppTrafficDao trafficDao;
	private final boolean networkEnabled;
	private final int trafficType;
	private final AppPreferences prefs;
	
	public AppTrafficTask(Context context, TextResponse callback, boolean networkEnabled, int trafficType) {
		// Type code passed to the base Task; getType returns the same value.
		super(-32767);
		this.context = context;
		this.callback = callback;
		this.trafficDao = AppTrafficDao.getInstance(context);
		this.networkEnabled = networkEnabled;
		this.trafficType = trafficType;
		prefs = AppPreferences.getInstance(context);
	}

	@Override
	public void execute() throws Exception {
		Logger.logInfo(tag, "是否开启网路：" + networkEnabled + "，判断传进来的类型：" + trafficType);
		// Type 3 clears all stored traffic and sets the preference flag that isTrafficClearApp
		// later reads when seeding new rows.
		if (trafficType == 3) {
			trafficDao.deleteAllTraffic();
			prefs.setTrafficClearApp(true);
		}
		LogUtils.d("计算流量" + networkEnabled+"/"+trafficType);
		updateAppTraffic();
		dispatch(callback, Task.Signal.WAKE_UP);
	}


	private void updateAppTraffic() throws Exception {
		PackageManager pm = context.getPackageManager();
		List<PackageInfo> packages = pm.getInstalledPackages(PackageManager.GET_PERMISSIONS |
				PackageManager.GET_UNINSTALLED_PACKAGES);
		//获取日期
		String today = DateUtils.formatDate(new Date(), "yyyyMMdd");
		List<AppTraffic> trafficList = new ArrayList<AppTraffic>();
		for (PackageInfo pack : packages) {
			if((pack.requestedPermissions==null)||pack.requestedPermissions.length<=0) continue;
			for(String per : pack.requestedPermissions) {
				// Only the first INTERNET entry matters: each path below ends with break, so a
				// package is handled at most once.
				if(!"android.permission.INTERNET".equals(per)) continue;
				int uid = pack.applicationInfo.uid;
				long gprs = TrafficFormatter.getUidRxBytes(uid);
				long wifi = TrafficFormatter.getUidTxBytes(uid);
				long totalIncreatGprs;
				long totalIncreatWifi;
				//----计算总共流量
				if (trafficType == 3) {
					// Type 3 only rebases: both baselines become the current counter and no usage
					// is added, so later runs count from this point.
					AppTraffic traffic = this.trafficDao.queryTraffic(uid, today);
					if (traffic != null) {
						traffic.setLastGprs(gprs + wifi);
						traffic.setLastWifi(gprs + wifi);
						this.trafficDao.updateTraffic(uid, today, traffic);
					} else {
						traffic = new AppTraffic();
						traffic.setAppUid(uid);
						traffic.setAppName(pack.packageName);
						traffic.setAppLabel(pack.applicationInfo.loadLabel(
								context.getPackageManager()) + "");
						traffic.setGprs(0);
						traffic.setWifi(0);
						traffic.setDate(Long.valueOf(today));
						traffic.setLastGprs(gprs + wifi);
						traffic.setLastWifi(gprs + wifi);
						trafficList.add(traffic);
					}
					break;
				}
				//----结束
				//更新APP
				if (0 >= gprs + wifi) {
					// An app with no counted bytes, including one with no stat file, gets no row
					// and no update in this run.
					break;
				}
				AppTraffic traffic = this.trafficDao.queryTraffic(uid, today);
				if (traffic != null) {
					// With networkEnabled set, only the baselines move, so bytes since the last
					// baseline are added to neither total.
					if(networkEnabled) {
						traffic.setLastGprs(gprs + wifi);
						traffic.setLastWifi(gprs + wifi);
					}  else if (trafficType == 1) {
								// Adds growth since lastGprs, e.g. baseline 5000 and counter 8000
								// add 3000 and set the baseline to 8000; if the counter is below
								// the baseline, nothing is added and the baseline drops to it.
								totalIncreatGprs = (long) (gprs + wifi - traffic.getLastGprs());
								if(totalIncreatGprs>0)
									traffic.setGprs((float)totalIncreatGprs + traffic.getGprs());
							    traffic.setLastGprs(gprs + wifi);
						 }  else if (trafficType == 2) {
								// Same as type 1, but for the wifi total and lastWifi.
								totalIncreatWifi = (long) (gprs + wifi - traffic.getLastWifi());
								if(totalIncreatWifi>0)
									traffic.setWifi((float)totalIncreatWifi + traffic.getWifi());
							 	traffic.setLastWifi(gprs + wifi);
						}
					this.trafficDao.updateTraffic(uid, today, traffic);
				} else {
					traffic = new AppTraffic();
					traffic.setAppUid(uid);
					traffic.setAppName(pack.packageName);
					traffic.setAppLabel(pack.applicationInfo.loadLabel(
							context.getPackageManager()) + "");
					traffic.setGprs(0);
					traffic.setWifi(0);
					if (networkEnabled) {
						//开启网路的时候把历史的情况都清零
						if (trafficType == 1) {
							traffic.setGprs(0);
						} else 	if (trafficType == 2) {
							traffic.setWifi(0);
						}
					} else {
						// When the flag is set, a first-seen app gets its whole current counter
						// credited to the total for the current type.
						if (prefs.isTrafficClearApp()) {
							if (trafficType == 1) {
								traffic.setGprs(gprs + wifi);
							} else if (trafficType == 2) {
								traffic.setWifi(gprs + wifi);
							}
						}
					}
					traffic.setDate(Long.valueOf(today));
					// Both baselines start at the current counter, so the next run measures growth
					// from now.
					traffic.setLastGprs(gprs + wifi);
					traffic.setLastWifi(gprs + wifi);
					trafficList.add(traffic);
				}
				//结束↑
				break;
		 }
	  }
		//保存APP
		if (trafficList != null && trafficList.size() > 0) {
			Logger.logInfo(tag, "准备插入应用个数：" + trafficList.size());
			// Only first-seen apps are inserted here; existing rows were already updated inside
			// the loop.
			trafficDao.insertTraffics(trafficList);
			Logger.logInfo(tag, "插入完成");
		}
}


	@Override
	public int getType() {
		return -32767;
	}

	@Override
	public boolean isCancelable() {
		return false;
	}
}
