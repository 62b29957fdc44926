/*
 * Keeps a single ProgressDialog in a static field. Showing a new one first dismisses the old one,
 * and dismissProgressDialog can be called any number of times.
 */
package com.eltalor.platform.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * 全局唯一的进度框
 */
public class ProgressDialogUtil {
	private static ProgressDialog progressDialog;

	/** style: ProgressDialog.STYLE_SPINNER(0)或STYLE_HORIZONTAL */
	public static void showProgressDialog(Context context, String title, String message, int style) {
		// This keeps at most one dialog on screen.
		dismissProgressDialog();
		// 标签页内的Activity用其ActivityGroup显示
		if (context instanceof Activity && ((Activity) context).getParent() != null) {
			context = ((Activity) context).getParent();
		}
		progressDialog = new ProgressDialog(context);
		progressDialog.setProgressStyle(style);
		progressDialog.setTitle(title);
		progressDialog.setMessage(message);
		progressDialog.show();
	}

	public static void dismissProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		// The field is cleared even when the dialog was not showing, so neither the dialog nor its
		// context is kept.
		progressDialog = null;
	}
}
