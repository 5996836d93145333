/*
 * Formats and parses dates with a new SimpleDateFormat on every call, using the default locale and
 * time zone, and does month and day arithmetic with Calendar. The three month-end helpers share
 * lastDayOfMonth, and daysBetween compares midnights so that the time of day does not count.
 */
package com.box.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {

    public static String formatDate(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }

    public static String formatTimestamp(Long millis, String pattern) {
        return formatDate(new Date(millis), pattern);
    }

    /** 按给定格式解析日期字符串, 失败时返回 null */
    public static Date parseDate(String dateStr, String pattern) {
        try {
            // Surrounding spaces are trimmed before parsing. A null string, a bad pattern and
            // unparseable text all end in the catch and give null.
            return new SimpleDateFormat(pattern).parse(dateStr.trim());
        } catch (Exception e) {
            return null;
        }
    }

    /** 当天日期 yyyy-MM-dd */
    public static String getCurrentDate() {
        return formatDate(new Date(), "yyyy-MM-dd");
    }

    /** 接口签名用的时间戳 yyyyMMddHHmmss */
    public static String getCurrentDateTime() {
        return formatDate(new Date(), "yyyyMMddHHmmss");
    }

    public static Date getLastDayOfMonth(Date date) {
        return lastDayOfMonth(date, 0);
    }

    public static Date getLastDayOfPreviousMonth(Date date) {
        return lastDayOfMonth(date, -1);
    }

    public static Date getLastDayOfNextMonth(Date date) {
        return lastDayOfMonth(date, 1);
    }

    private static Date lastDayOfMonth(Date date, int monthOffset) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // Example: for the 15th of March with offset -1, the calendar goes to 1 March, then 1
        // February, then that month's actual last day, 28 or 29; the time of day is kept.
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.add(Calendar.MONTH, monthOffset);
        c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
        return c.getTime();
    }

    /** a 所在月份减去 b 所在月份的月数 */
    public static int monthsBetween(Date a, Date b) {
        Calendar ca = Calendar.getInstance();
        ca.setTime(a);
        Calendar cb = Calendar.getInstance();
        cb.setTime(b);
        // Days are ignored. Example: a in January of one year and b in November of the year before
        // gives 1*12 + 0 - 10 = 2, since MONTH counts from 0.
        return (ca.get(Calendar.YEAR) - cb.get(Calendar.YEAR)) * 12 + ca.get(Calendar.MONTH) - cb.get(Calendar.MONTH);
    }

    /** 从 a 到 b 的自然日天数 */
    public static int daysBetween(Date a, Date b) {
        // Rounding absorbs days of 23 or 25 hours. Example: from 23:00 one day to 01:00 two days
        // later, the midnights are two days apart, so the result is 2.
        return Math.round((dayStart(b) - dayStart(a)) / (float) android.text.format.DateUtils.DAY_IN_MILLIS);
    }

    private static long dayStart(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }
}
