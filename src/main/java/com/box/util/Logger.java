/*
 * Offers static logging entry points by level (error, info, warn), each taking a tag and a
 * message, some also a Throwable. ApnUtil passes caught exceptions to logError.
 */
package com.box.util;

import android.os.Environment;

/**
 * 调试日志类，正式发布时将不再向数据卡写入。
 */
public class Logger {

    /** 日志目录 */
    private static final String LOG_DIR = Environment.getExternalStorageDirectory().getPath() + "/" + "llgj/" + "log";
    /** 是否打开日志 */
    private static boolean enabled = true;

    public static void logError(String tag, String logMsg) {
    }

    public static void logError(String tag, String logMsg, Throwable t) {
    }

    public static void logInfo(String tag, String logMsg) {
    }

    public static void logInfo(String tag, String logMsg, Throwable t) {
    }

    public static void logWarn(String tag, String logMsg) {
    }
}
