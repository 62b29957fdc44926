/*
 * Formats the current or a given time into fixed patterns by delegating to StringUtil, and cuts a
 * seconds-precision string down to minutes.
 */
package com.eltalor.platform.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 系统日期时间
 */
public class DateUtil {

	/** 当前日期 yyyy-MM-dd */
	public static String returnCurrentDate() {
		return returnCurrentDate("yyyy-MM-dd");
	}

	public static String returnCurrentDate(String pattern) {
		return StringUtil.formatDate(new Date(), pattern);
	}

	public static String getCurrentTime(String pattern) {
		// Same result as returnCurrentDate(pattern).
		return returnCurrentDate(pattern);
	}

	/** yyyy-MM-dd HH:mm:ss */
	public static String returnSystemDate(Date date) {
		return StringUtil.formatDate(date, "yyyy-MM-dd HH:mm:ss");
	}

	/** 当前时间 yyyy-MM-dd HH:mm:ss */
	public static String returnSystemTime() {
		return returnSystemDate(new Date());
	}

	/** days天前的日期 yyyy-MM-dd */
	public static String Subtractiontoday(int days) {
		// days = 1 gives yesterday. A negative value moves forward.
		return StringUtil.formatLongDate(StringUtil.getDateBefore(new Date(), days));
	}

	/** yyyy-MM-dd HH:mm:ss -> yyyy-MM-dd HH:mm */
	public static String parseLongDate(String str) throws Exception {
		// Throws ParseException if str does not fit "yyyy-MM-dd HH:mm:ss". Seconds are dropped,
		// not rounded.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(str));
	}
}
