/*
 * Checks input for non-blank text and for an 11-digit number starting with 1.
 */
package com.eltalor.platform.util;

/**
 * 输入校验
 */
public class RegexUtil {

	public static boolean checkNotNull(String str) {
		return str != null && str.trim().length() > 0;
	}

	/** 11位手机号 */
	public static boolean checkTelephone(String str) {
		return str.matches("^1\\d{10}$");
	}
}
