/*
 * Wraps the TelephonyManager fetched at construction, reading and setting the mobile data switch
 * through it. The setter passes any exception from the system call on to the caller.
 */
package com.box.util;

import android.content.Context;
import android.telephony.TelephonyManager;

/** 移动数据开关。新系统上普通应用无权修改, setMobileDataEnabled 会抛出 SecurityException */
public class MobileDataController {

    private final TelephonyManager telephonyManager;

    public MobileDataController(Context context) {
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public boolean isMobileDataEnabled() {
        return telephonyManager.isDataEnabled();
    }

    public void setMobileDataEnabled(boolean enabled) throws Exception {
        telephonyManager.setDataEnabled(enabled);
    }
}
