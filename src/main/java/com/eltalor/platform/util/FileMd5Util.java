/*
 * Computes a file's MD5 by streaming it through MessageDigest in 8 KB chunks, returned as a
 * 32-character lowercase hex string.
 */
package com.eltalor.platform.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * 文件MD5
 */
public class FileMd5Util {

	/** 文件内容的MD5, 32位小写十六进制 */
	public static String MD5(File file) throws Exception {
		MessageDigest md = MessageDigest.getInstance("MD5");
		InputStream in = new FileInputStream(file);
		byte[] buffer = new byte[8192];
		int len;
		while ((len = in.read(buffer)) != -1) {
			md.update(buffer, 0, len);
		}
		in.close();
		StringBuilder sb = new StringBuilder();
		for (byte b : md.digest()) {
			// b & 0xff turns the signed byte into 0..255, so %02x always gives two digits: -1
			// becomes "ff" and 10 becomes "0a".
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
