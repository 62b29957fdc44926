/*
 * Lenient number parsers that fall back to zero, half-up rounding through BigDecimal, zero
 * padding, and date formatting and parsing. Each date call creates its own SimpleDateFormat, so no
 * formatter is shared between threads.
 */
package com.eltalor.platform.util;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

/**
 * 字符串、数字、日期的转换
 * 日期格式: Simple=yyyyMMdd, Sample/Short/Long=yyyy-MM-dd, CN=yyyy年MM月dd日
 */
public class StringUtil {

	public static int parseInt(String str) {
		try {
			// null, blank or malformed input all give 0, the NPE included, so a real 0 cannot be
			// told apart from bad input. " 42 " gives 42 and "4.2" gives 0.
			return Integer.parseInt(str.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	public static long parseLong(String str) {
		try {
			return Long.parseLong(str.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	public static float parseFloat(String str) {
		try {
			// Float and double parsing also accept forms such as "1e3" (1000.0) and "NaN".
			return Float.parseFloat(str.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	public static double parseDouble(String str) {
		try {
			return Double.parseDouble(str.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/** 四舍五入保留scale位小数 */
	public static double decimalFormatFloat(double value, int scale) {
		// Going through Double.toString rounds the decimal text. 2.675 at scale 2 gives 2.68,
		// whereas new BigDecimal(2.675) holds the binary value just below and would give 2.67.
		return new BigDecimal(Double.toString(value)).setScale(scale, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	/** 四舍五入保留scale位小数的字符串, 如 12.5 -> "12.50" */
	public static String decimalFormatStr(double value, int scale) {
		// toPlainString keeps trailing zeros and never uses exponent form.
		return new BigDecimal(Double.toString(value)).setScale(scale, BigDecimal.ROUND_HALF_UP).toPlainString();
	}

	/** 是否全为数字 */
	public static boolean isNumeric(String str) {
		// The whole string must be digits, and the empty string fails because \d+ needs at least
		// one.
		return str != null && str.matches("\\d+");
	}

	/** 左补0到len位, 如 ("12",5) -> "00012" */
	public static String stuffStr(String str, int len) {
		StringBuilder sb = new StringBuilder(str == null ? "" : str);
		// Longer input comes back unchanged, not cut: ("123456", 3) gives "123456".
		while (sb.length() < len) {
			sb.insert(0, '0');
		}
		return sb.toString();
	}

	public static String stuffStr(int value, int len) {
		return stuffStr(value + "", len);
	}

	/** 首字母大写 */
	public static String uperFirstString(String str) {
		// An empty string throws StringIndexOutOfBoundsException.
		return str.substring(0, 1).toUpperCase() + str.substring(1);
	}

	/** 类名去掉包名 */
	public static String getObjectName(String className) {
		// With no dot, lastIndexOf returns -1 and the whole string is returned.
		return className.substring(className.lastIndexOf('.') + 1);
	}

	/** 六位随机验证码 */
	public static int getRandomCode() {
		// nextInt(900000) gives 0..899999, so the result is 100000..999999: always six digits.
		return 100000 + new Random().nextInt(900000);
	}

	public static String formatDate(Date date, String pattern) {
		// Uses the default locale and time zone.
		return new SimpleDateFormat(pattern).format(date);
	}

	/** yyyyMMdd */
	public static String formatSimpleDate(Date date) {
		return formatDate(date, "yyyyMMdd");
	}

	/** yyyy-MM-dd */
	public static String formatLongDate(Date date) {
		return formatDate(date, "yyyy-MM-dd");
	}

	/** yyyy年MM月dd日 HH:mm */
	public static String formatCNDate(Date date) {
		return formatDate(date, "yyyy年MM月dd日 HH:mm");
	}

	/** yyyy年MM月dd日 */
	public static String formatCNDate1(Date date) {
		return formatDate(date, "yyyy年MM月dd日");
	}

	/** 按pattern解析, 解析不了返回null */
	public static Date StringToDate(String str, String pattern) {
		try {
			// SimpleDateFormat is lenient by default, so an out-of-range month or day rolls over
			// instead of failing.
			return new SimpleDateFormat(pattern).parse(str);
		} catch (Exception e) {
			return null;
		}
	}

	/** yyyy-MM-dd */
	public static Date parseSampleDate(String str) {
		return StringToDate(str, "yyyy-MM-dd");
	}

	/** yyyy-MM-dd */
	public static Date parseShortDate(String str) {
		return parseSampleDate(str);
	}

	/** yyyyMMdd -> yyyy-MM-dd */
	public static String parDate(String str) throws ParseException {
		return parDate(str, "yyyy-MM-dd");
	}

	/** yyyyMMdd -> pattern */
	public static String parDate(String str, String pattern) throws ParseException {
		// Unlike StringToDate, input that cannot be parsed throws ParseException here.
		return formatDate(new SimpleDateFormat("yyyyMMdd").parse(str), pattern);
	}

	/** date前day天 */
	public static Date getDateBefore(Date date, int day) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		// Subtracting on Calendar.DATE carries across month and year boundaries.
		c.add(Calendar.DATE, -day);
		return c.getTime();
	}
}
