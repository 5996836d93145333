/*
 * Classifies the phone's preferred APN. It reads the "user" column of the first row of the
 * telephony preferapn content provider. It returns "ctnet" or "ctwap" when that value starts with
 * the matching prefix. Every other case returns "nomatch": WifiInfo reporting connected, no rows,
 * an empty value, or any exception.
 */
package com.box.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

public class ApnUtil {

    private static Uri APN_URI = Uri.parse("content://telephony/carriers/preferapn");

    public static String getApnType(Context context) {

        // When connected, the content provider is not queried at all.
        if (new WifiInfo(context).isConnected())
            return "nomatch";

        String apnType = null;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(APN_URI, null, null, null, null);
            // Only the first row is examined, even if the cursor holds several.
            if (cursor != null && cursor.getCount() >= 1) {
                cursor.moveToFirst();
                String apn = cursor.getString(cursor.getColumnIndex("user"));
                if (!TextUtils.isEmpty(apn)) {
                    if (apn.startsWith("ctnet")) {
                        apnType = "ctnet";
                    }
                    else if (apn.startsWith("ctwap")) {
                        apnType = "ctwap";
                    }
                    else {
                        apnType = "nomatch";
                    }
                }
                else {
                    apnType = "nomatch";
                }
            }
            else {
                apnType = "nomatch";
            }
        } catch (SecurityException ex) {
            Logger.logError("ApnUtil", ex.getMessage(), ex);
            apnType = "nomatch";
        } catch (Exception ex) {
            Logger.logError("ApnUtil", ex.getMessage(), ex);
            apnType = "nomatch";
        } finally {
            // Closing in finally releases the cursor on every path, including after an exception.
            if (cursor != null)
                cursor.close();
        }
        return apnType;
    }

}
