/*
 * Singleton DAO over the app_traffic table, which holds per-app mobile and Wi-Fi traffic keyed by
 * app_uid and traffic_date. It inserts, updates, resets and deletes rows. queryDailyTraffic ranks
 * one day's apps by mobile traffic and can add a synthetic "系统服务" row for usage not attributed to
 * the listed apps.
 */
package com.box.llgj.android.dao;

import android.content.ContentValues;
import android.content.Context;

import com.box.util.Logger;
import com.box.llgj.android.cache.AppPreferences;
import com.box.llgj.android.dao.db.BaseSQLiteDao;
import com.box.llgj.android.dao.table.AppTrafficTable;
import com.box.llgj.android.entity.AppTraffic;
import com.box.llgj.android.entity.compara.ComparatoAppTraffic;
import com.box.llgj.android.traffic.FlowCalculator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppTrafficDao extends BaseSQLiteDao {

    private static AppTrafficDao instance = null;

    private AppTrafficDao(Context context) {
        super(context);
    }

    public static AppTrafficDao getInstance(Context context) {
        // The context from the first call is kept and used by every later caller.
        if (instance == null) {
            instance = new AppTrafficDao(context);
        }
        return instance;
    }

    public int updateTraffic(int uid, String date, AppTraffic bean) {
        String[] selection = new String[]{uid + "", date};
        // Rows are matched on both uid and date, and the count returned by update is passed back.
        return update("app_traffic",
                AppTraffic.appTrafficToContentValues(bean),
                "app_uid =? and traffic_date=?", selection);
    }

    public AppTraffic queryTraffic(int uid, String date) {
        String[] selection = new String[]{uid + "", date};
        List<ContentValues> rs = query("app_traffic", AppTrafficTable.AppTrafficColumns.projection,
                "app_uid =? and traffic_date=?", selection, null, null);
        // Only the first matching row is converted, and no match gives null.
        if (rs != null && rs.size() > 0) {
            return AppTraffic.contentValuesToAppTraffic(rs.get(0));
        } else {
            return null;
        }
    }

    /**
     * 批量插入应用流量
     */
    public long insertTraffics(List<AppTraffic> traffics) {
        // Null or empty input inserts nothing and returns 0.
        if (traffics != null && traffics.size() > 0) {
            List<ContentValues> cvs = new ArrayList<ContentValues>();
            for (int i = 0; i < traffics.size(); i++) {
                AppTraffic  bean = traffics.get(i);
                cvs.add(AppTraffic.appTrafficToContentValues(bean));
            }
            return insert("app_traffic", cvs);
        }
        return 0;
    }

    /**
     * 查询每日流量
     *
     * @param date 日期
     */
    public List<AppTraffic> queryDailyTraffic(String date) {
        // 只返回traffic_gprs不小于1024的应用流量数据
        String[] selection = new String[]{ date };
        // Rows below 1024 in traffic_gprs are left out. The rest are grouped by app_uid and
        // ordered by traffic_gprs, largest first.
        List<ContentValues> gprsFlow = queryWithGroup(
                "app_traffic",
                AppTrafficTable.AppTrafficColumns.projection,
                "traffic_date=? and traffic_gprs>=1024", selection,
                "traffic_gprs desc", "app_uid", null);

        float appTraffic = 0f;
        List<AppTraffic> beans = new ArrayList<AppTraffic>();
        for (ContentValues cv : gprsFlow) {
            // 累加各应用的gprs流量
            appTraffic += cv.getAsFloat("traffic_gprs");
            beans.add(AppTraffic.contentValuesToAppTraffic(cv));
        }

        // 今日已用流量
        AppPreferences appPre = AppPreferences.getInstance(context);
        // sumQuota is in a unit 1024 times that of traffic_gprs, hence the scaling below and the
        // division in the log.
        float sumQuota = FlowCalculator.getTotalQuota(appPre, true,
                1);
        if (appTraffic > 0 || sumQuota > 0) {

            // For example, sumQuota 5 gives 5120, and with the listed apps summing to 4096 the
            // system row gets 1024. Traffic from apps filtered out below 1024 also ends up in this
            // difference.
            float systemTraffic = sumQuota * 1024.0F - appTraffic;

            Logger.logInfo(TAG, "今日已用：" + sumQuota + "，已经使用："
                    + appTraffic / 1024.0F + ",系统补差值：" + systemTraffic);

            // 今日已用多于各应用之和时，差值作为“系统服务”显示
            if (systemTraffic > 0) {
                // The list is re-sorted only when this row is added; otherwise it keeps the
                // query's order.
                AppTraffic bean = new AppTraffic();
                bean.setAppUid(0);
                bean.setAppLabel("系统服务");
                bean.setAppName("com.android.phone");
                // The date string is parsed as a long, so it must be numeric.
                bean.setDate(Long.valueOf(date));
                bean.setGprs(systemTraffic);
                bean.setGprsType(1);
                bean.setWifi(0);
                bean.setWifiType(1);
                bean.setLastGprs(0);
                bean.setLastWifi(0);

                // 添加到结果列表中
                beans.add(bean);

                // 按gprs流量从大到小进行排序
                Collections.sort(beans, new ComparatoAppTraffic());
            }
        }

        return beans;
    }

    /**
     * 重置上次的流量
     *
     * @param date 日期
     */
    public int resetLastTraffic(String date) {
        String[] selection = new String[]{date};
        ContentValues cv = new ContentValues();
        cv.put("traffic_last_gprs", 0);
        cv.put("traffic_last_wifi", 0);
        // Zeroes the last-traffic fields of every app on that date.
        return update("app_traffic", cv,
                "traffic_date=?", selection);
    }

    /**
     * 删除所有应用流量
     */
    public int deleteAllTraffic() {
        // A null where clause deletes every row.
        return delete("app_traffic", null, null);
    }

}
