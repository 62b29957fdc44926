/*
 * Reads this package's version code and name, compares dotted version strings segment by segment,
 * and hands an APK to the system installer.
 */
package com.eltalor.platform.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;

import java.io.File;

/**
 * 版本与安装
 */
public class InstallUtil {

	public static int getVersionCode(Context context) {
		try {
			// Returns 0 when the package lookup fails.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (NameNotFoundException e) {
			return 0;
		}
	}

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * 按"."分段逐段比较数字: 服务器版本较新返回1, 较旧返回-1, 相同返回0
	 */
	public static int compareVersion(String clientVersion, String serverVersion) {
		String[] c = clientVersion.split("\\.");
		String[] s = serverVersion.split("\\.");
		// Trace of "1.2" against "1.10": segment 0 is equal, then 10 > 2 returns 1. Missing
		// segments count as 0, so "1.0" equals "1". Non-numeric segments parse as 0.
		for (int i = 0; i < Math.max(c.length, s.length); i++) {
			int cv = i < c.length ? StringUtil.parseInt(c[i]) : 0;
			int sv = i < s.length ? StringUtil.parseInt(s[i]) : 0;
			if (sv != cv) {
				return sv > cv ? 1 : -1;
			}
		}
		return 0;
	}

	/** 调用系统安装程序安装apk */
	public static void InstallAPK(Context context, String apkPath) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
		// NEW_TASK is required because context may not be an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
