/*
 * Formats dates as month-day:hour:minute, and parses strings with a pattern the caller gives.
 * Parsing returns null instead of throwing when the text does not match.
 */
package com.box.llgj.android.helper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {
	/** 格式化日期 */
	public static String formatDate(Date date) {
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd:HH:mm");
		return sdf.format(date);
	}
	
	/**
	 * 按给定格式解析日期字符串,失败时返回null
	 */
	public static Date parseDate(String datestr,String pattern) {
		Date date=null;
		// A new formatter is built on each call, so concurrent callers share no parser state.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
		try {
			date = simpleDateFormat.parse(datestr.trim());
		} catch (ParseException ex) {
		}
		return date;
	}

}
