/*
 * Thin wrappers over android.util.Log that use the tag CJLog unless one is passed. Prefixing ""
 * turns a null message into the text "null" and an int into its decimal form. print logs at info
 * level.
 */
package com.eltalor.platform.log;

import android.util.Log;

/**
 * 日志输出
 */
public class CJLog {
	private static final String TAG = "CJLog";

	public static void d(String msg) {
		Log.d(TAG, "" + msg);
	}

	public static void d(int msg) {
		Log.d(TAG, "" + msg);
	}

	public static void d(String tag, String msg) {
		Log.d(tag, "" + msg);
	}

	public static void e(String msg) {
		Log.e(TAG, "" + msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, "" + msg);
	}

	public static void print(String msg) {
		Log.i(TAG, "" + msg);
	}
}
