/*
 * Static helpers that turn a UserFlow plan and AppPreferences daily counters into totals, used and
 * remaining amounts, and a percentage. gprsEnabled picks mobile fields over wifi ones, and a type
 * flag of 1 picks data figures over time figures.
 */
package com.box.llgj.android.traffic;

import com.box.util.DateUtils;
import com.box.llgj.android.cache.AppPreferences;
import com.box.llgj.android.entity.UserFlow;

import java.util.Date;

public class FlowCalculator {
    public static float getTotalAmount(UserFlow userFlow, boolean gprsEnabled) {
        return gprsEnabled ? (userFlow.type3g == 1 ? userFlow.total3gFlow : userFlow.total3gTime) : (userFlow.typeWifi == 1 ? userFlow.totalWifiFlow : userFlow.totalWifiTime);
    }

    public static float getTotalQuota(AppPreferences prefs, boolean gprsEnabled, int trafficType) {
        if (gprsEnabled) {
            // Non-time types add today's up and down counters; type 2 divides today's runtime by
            // 60, e.g. 1800 becomes 30.
            return trafficType != 2 ? prefs.getGprsUpToday().floatValue() + prefs.getGprsDownToday().floatValue() : prefs.getGprsRuntimeToday().floatValue() / 60.0F;
        } else {
            return trafficType != 2 ? prefs.getWifiUpToday().floatValue() + prefs.getWifiDownToday().floatValue() : prefs.getWifiRuntimeToday().floatValue() / 60.0F;
        }
    }

    public static float getRemainingAmount(AppPreferences prefs, boolean gprsEnabled, UserFlow userFlow) {
        float remain = getTotalAmount(userFlow, gprsEnabled) - getUsedAmount(prefs, gprsEnabled, userFlow);
        // Clamped at zero, e.g. total 500 and used 620 give 0.
        return remain >= 0.0F ? remain : 0.0F;
    }

    public static float getUsedAmount(AppPreferences prefs, boolean gprsEnabled, UserFlow userFlow) {
        return gprsEnabled ? (userFlow.type3g == 1 ? userFlow.used3gFlow : userFlow.used3gTime) : (userFlow.typeWifi == 1 ? userFlow.usedWifiFlow : userFlow.usedWifiTime);
    }

    public static int getUsagePercent(AppPreferences prefs, boolean gprsEnabled, UserFlow userFlow) {
        float total = gprsEnabled ? (userFlow.type3g == 1 ? userFlow.total3gFlow : userFlow.total3gTime) : (userFlow.typeWifi == 1 ? userFlow.totalWifiFlow : userFlow.totalWifiTime);
        float used = getUsedAmount(prefs, gprsEnabled, userFlow);
        // Returns the share left, not the share used: total 500 and used 120 give floor(38000 /
        // 500) = 76. The result is 0 once used reaches the total or the total is not positive.
        return total - used > 0 && total> 0 ? (int) Math.floor((total - used) * 100 / total) : 0;
    }

    public static int getCycleDay() {
        // Adds one to the day span DateUtils reports from now to the month's last day.
        return DateUtils.daysBetween(new Date(), DateUtils.getLastDayOfMonth(new Date())) + 1;
    }
}
