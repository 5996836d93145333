/*
 * Answers telephony and connectivity questions by fetching the system service again on every call,
 * without keeping it.
 */
package com.box.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetworkUtils {

    /** 中国电信手机号段 */
    private static final String TELECOM_MOBILE = "^1(33|49|53|7[37]|8[019]|9[019])\\d{8}$";

    /** SIM 卡的 IMSI, 不可读时为 null */
    public static String getSubscriberId(Context context) {
        try {
            // A missing phone-state permission surfaces as a SecurityException and is turned into
            // null.
            return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
        } catch (SecurityException e) {
            return null;
        }
    }

    /** 是否电信手机号码 */
    public static boolean isMobileNumber(String number) {
        // The whole string must match: eleven digits starting with 1, followed by one of the
        // listed two-digit groups. Null gives false.
        return number != null && number.matches(TELECOM_MOBILE);
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
