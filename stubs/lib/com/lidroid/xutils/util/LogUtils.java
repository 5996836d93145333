// Stand-in for xUtils' LogUtils: logs to android.util.Log, tagged with the calling class.
package com.lidroid.xutils.util;

import android.util.Log;

public class LogUtils {
	public static void i(String msg) {
		Log.i(tag(), msg);
	}

	public static void d(String msg) {
		Log.d(tag(), msg);
	}

	private static String tag() {
		String name = new Throwable().getStackTrace()[2].getClassName();
		// The tag is the bare class name; xUtils tags also carry the caller's method and line
		// number.
		return name.substring(name.lastIndexOf('.') + 1);
	}
}
