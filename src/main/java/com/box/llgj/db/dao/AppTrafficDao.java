/*
 * Keeps one traffic record per app per day in "app_traffic", addressed by app_uid and traffic_date
 * and converted through AppTraffic's helpers. Single records are found or overwritten by uid and
 * date, batches are bulk-inserted, and resetLastTraffic zeroes a day's last-sample columns.
 * listDailyTraffic builds the day's ranking of apps by gprs traffic, then appends a "system
 * service" entry for any gap between the day's total from TrafficStats and the sum of the app
 * rows. The context from the first getInstance call is kept so that total can be read through
 * SettingsStore.
 */
package com.box.llgj.db.dao;

import android.content.ContentValues;
import android.content.Context;

import com.box.common.util.Logger;
import com.box.common.util.SettingsStore;
import com.box.llgj.db.BaseSQLiteDao;
import com.box.llgj.db.table.AppTrafficTable;
import com.box.llgj.util.TrafficStats;
import com.box.llgj.entity.AppTraffic;
import com.box.llgj.entity.ComparatoAppTraffic;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 应用流量操作的数据库助手实现类
 */
public class AppTrafficDao extends BaseSQLiteDao {

	private static AppTrafficDao instance = null;
	/**
	 * Used only by listDailyTraffic to reach SettingsStore.
	 */
	private Context context;
	
	private AppTrafficDao(Context context) {
		super(context);
		this.context = context;
	}

	public static AppTrafficDao getInstance(Context context) {
		if (instance == null) {
			instance = new AppTrafficDao(context);
		}
		return instance;
	}
	
	/**
	 * 向数据库中更新一个应用的流量记录
	 */
	public int updateTraffic(int uid, String date, AppTraffic at){
		
		String whereArgs[] = {String.valueOf(uid), date};
		String conditions = "app_uid =? and traffic_date=?";
		
		// These values carry every column of at, including app_uid and traffic_date, so the
		// matched row's key columns take at's values too.
		ContentValues values = AppTraffic.appTrafficToContentValues(at);
		return updateRows("app_traffic", values, conditions, whereArgs);
	}
	
	/**
	 * 根据uid,date查询应用流量记录
	 */
	public AppTraffic findTraffic(int uid,String date){
		String whereArgs[] = {String.valueOf(uid), date};
		String conditions = "app_uid =? and traffic_date=?";
		List<ContentValues> list = queryOrdered("app_traffic",AppTrafficTable.Columns.ALL_COLUMNS, conditions, whereArgs, null, null);
		if(list!=null&&list.size()>0){
			return AppTraffic.contentValuesToAppTraffic(list.get(0));
		}
		return null;
	}
	
	/**
	 * 向数据表中一次性添加多个应用流量统计记录
	 */
	public long insertAll(List<AppTraffic> list)
	{	
		// A null or empty list skips the insert and returns 0.
		long count=0;
		if(list!=null&&list.size()>0){
			List<ContentValues> cvs = new ArrayList<ContentValues>();
			for (int i = 0; i < list.size(); i++) {
				cvs.add(AppTraffic.appTrafficToContentValues(list.get(i)));
			}
			count = insertRows("app_traffic", cvs);
		}
		return count;
	}
	
	public List<AppTraffic> listDailyTraffic(String date) {
		// Rows under 1024 in traffic_gprs are left out; the rest are grouped by app_uid and
		// ordered by traffic_gprs, largest first.
		String conditions = "traffic_date=? and traffic_gprs>=1024";
		String whereArgs[] = {date};
		String orderBy = "traffic_gprs desc";

		List<ContentValues> rows = queryGrouped("app_traffic", AppTrafficTable.Columns.ALL_COLUMNS, conditions, whereArgs, orderBy, "app_uid", null);
		List<AppTraffic> ats = new ArrayList<AppTraffic>();
		float systemSupplement = 0;
		float systemTotal = 0;
		
		for (ContentValues cv : rows) {
			// systemTotal sums only the rows that passed the 1024 filter.
			systemTotal += cv.getAsFloat("traffic_gprs");
			ats.add(AppTraffic.contentValuesToAppTraffic(cv));
		}
		
		//获取当前系统已统计的流量值，以补充后台无法获取的流量
		float gprs=TrafficStats.getTodayUsed(SettingsStore.getInstance(context.getApplicationContext()), "gprs", 1);
		if (systemTotal > 0 || gprs > 0) {
			//用户逻量数据-已统计出的数据值=剩余的为系统补差值
			systemSupplement=gprs * 1024 - systemTotal;
			Logger.log(TAG,"今日已用："+gprs+"，已经使用："+(systemTotal/1024)+",系统补差值："+systemSupplement);
			// Only a positive gap adds an entry; when the app rows already reach the total, the
			// list is returned as queried.
			if (systemSupplement > 0) {
				AppTraffic at = new AppTraffic();
				at.setAppUid(0);
				at.setAppLabel("系统服务");
				at.setAppName("com.android.phone");
				// The date string must be numeric, or Long.valueOf throws NumberFormatException.
				at.setDate(Long.valueOf(date));
				at.setGprs(systemSupplement);
				at.setGprsType(1);
				at.setWifi(0);
				at.setWifiType(1);
				at.setLastGprs(0);
				at.setLastWifi(0);
				ats.add(at);
				
				// The appended entry may be larger than some apps, so the list is sorted again by
				// gprs, largest first.
				Collections.sort(ats, new ComparatoAppTraffic());
			}
		}
		return ats;
	}
	
	public int resetLastTraffic(String date) {
		
		String conditions = "traffic_date=?";
		String whereArgs[] = {date};

		ContentValues values = new ContentValues();
		// Applies to every row of the given date, not to a single app.
		values.put("traffic_last_gprs", 0);
		values.put("traffic_last_wifi", 0);
		return updateRows("app_traffic", values, conditions, whereArgs);
	}
	
	/**
	 * 清空表
	 */
	public int deleteAll(){
		// No selection and no arguments are passed, so the delete is not limited to any uid or
		// date.
		return deleteRows("app_traffic", null, null);
	}
}
