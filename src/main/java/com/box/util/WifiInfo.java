/*
 * Uses ConnectivityManager to tell whether Wi-Fi is the connected active network, and uses the
 * WifiManager captured at construction for the SSID and the radio switch. The class shares its
 * simple name with android.net.wifi.WifiInfo, which is why that type is written fully qualified.
 */
package com.box.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

/** Wi-Fi 状态与开关 */
public class WifiInfo {

    private final Context context;
    private final WifiManager wifiManager;

    public WifiInfo(Context context) {
        this.context = context;
        // The WifiManager is looked up on the application context, not on the context passed in.
        this.wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /** 当前活动网络是否为已连接的 Wi-Fi */
    public boolean isConnected() {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** 去掉引号的 SSID, 未知时为空串 */
    public String getSsid() {
        android.net.wifi.WifiInfo info = wifiManager.getConnectionInfo();
        String ssid = info == null ? null : info.getSSID();
        // Example: an SSID reported with surrounding quotes, such as "MyNet", becomes MyNet. A
        // null connection info or the literal unknown marker gives an empty string.
        if (ssid == null || ssid.equals("<unknown ssid>")) {
            return "";
        }
        return ssid.replace("\"", "");
    }

    public boolean isEnabled() {
        return wifiManager.isWifiEnabled();
    }

    public void setEnabled(boolean enabled) {
        wifiManager.setWifiEnabled(enabled);
    }
}
