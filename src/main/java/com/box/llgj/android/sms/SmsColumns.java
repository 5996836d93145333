/*
 * Content URI for the SMS provider, plus the inherited _ID column name.
 */
package com.box.llgj.android.sms;

import android.net.Uri;
import android.provider.BaseColumns;

public interface SmsColumns extends BaseColumns {
	public static final Uri CONTENT_URI = Uri.parse("content://sms");
}
