/*
 * Computes the MD5 of a string's UTF-8 bytes, either as 16 raw bytes or as a 32-character
 * lowercase hex string. Any exception yields an empty array, and so an empty string.
 */
package com.eltalor.client.util;

import java.security.MessageDigest;

/**
 * MD5摘要
 */
public class SecurityHelper {

	public static byte[] getMD5(String str) {
		try {
			return MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
		} catch (Exception e) {
			return new byte[0];
		}
	}

	/** MD5的32位小写十六进制串 */
	public static String getMD5ofStr(String str) {
		StringBuilder sb = new StringBuilder();
		for (byte b : getMD5(str)) {
			// The & 0xff stops sign extension, so byte -1 prints as ff and not ffffffff.
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
