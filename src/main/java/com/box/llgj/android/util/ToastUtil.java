/*
 * Shows a short Android toast from either a string or a string resource ID, and does nothing when
 * the context or the string is null.
 */
package com.box.llgj.android.util;

import android.content.Context;
import android.widget.Toast;

/** 短时提示 */
public class ToastUtil {

	public static void show(Context context, String text) {
		if (context != null && text != null)
			Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void showToastRes(Context context, int resId) {
		if (context != null)
			Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}
}
