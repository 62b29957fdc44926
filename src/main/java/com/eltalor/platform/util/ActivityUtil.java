/*
 * Wraps common Activity plumbing: explicit Intents built from class names, menu pages opened with
 * query parameters, Handler messages and broadcasts, the IKDialog prompt screen, and phone, SMS
 * and view helpers. The startActivity, startActivityForResult, goHome and itemOnclick paths all
 * build their Intent through getIntent, so a Bundle is attached the same way everywhere. The menu
 * path runs itemOnclick, then getListParam, then startActivity. Each showDialog and showMsg call
 * ends in the five-argument showDialog, so the button choice comes back to the calling Activity's
 * onActivityResult under the given request code or DIALOG_REQUEST.
 */
package com.eltalor.platform.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltalor.platform.R;
import com.eltalor.platform.iking.IKDialog;
import com.eltalor.platform.conn.ARResponse;
import com.eltalor.platform.iking.model.DialogInfo;
import com.eltalor.platform.iking.model.ListParam;
import com.eltalor.platform.iking.uitl.IConfig;
import com.eltalor.platform.model.Menu;
import com.eltalor.platform.widget.CJDialog;
import com.eltalor.platform.widget.CJToolBar;

/**
 * 页面跳转、消息发送、对话框等公共方法
 */
public class ActivityUtil {

	/** 两参数showDialog/showMsg的请求码 */
	private static final int DIALOG_REQUEST = 999;

	/**
	 * 按类全名打开页面
	 * @param isFinish 是否关闭当前页面
	 */
	public static void startActivity(Activity activity, String className, boolean isFinish) {
		startActivity(activity, className, null, isFinish);
	}

	public static void startActivity(Activity activity, String className, Bundle bundle, boolean isFinish) {
		// The target is launched first. With isFinish the caller is then finished, so Back from
		// the new page does not return to it.
		activity.startActivity(getIntent(activity, className, bundle));
		if (isFinish) {
			activity.finish();
		}
	}

	public static void startActivityForResult(Activity activity, String className, boolean isFinish, Bundle bundle, int requestCode) {
		// requestCode is passed through unchanged and comes back with the result in
		// onActivityResult.
		activity.startActivityForResult(getIntent(activity, className, bundle), requestCode);
		if (isFinish) {
			activity.finish();
		}
	}

	/**
	 * A class name that matches no Activity is not caught here. It fails only when startActivity
	 * runs, with ActivityNotFoundException.
	 */
	private static Intent getIntent(Context context, String className, Bundle bundle) {
		Intent intent = new Intent();
		// setClassName(Context, String) takes the package from context, so className must name a
		// class inside this application.
		intent.setClassName(context, className);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		return intent;
	}

	/**
	 * 回到主界面
	 */
	public static void goHome(Activity activity, boolean isFinish) {
		// The target is PACKAGENAME plus ".CJMainActivityGroup". isFinish works as in
		// startActivity.
		startActivity(activity, ConfigData.PACKAGENAME + ".CJMainActivityGroup", isFinish);
	}

	/**
	 * 菜单点击：menuActivity为类全名，可带参数“?q=查询功能号&m=修改功能号&a=新增功能号”，
	 * 参数和菜单名称作为ListParam放入“listParam”。
	 */
	public static void itemOnclick(Activity activity, Menu menu) {
		// The name may carry a query suffix, such as "a.b.ListActivity?q=101&a=103".
		String className = menu.getMenuActivity();
		// Parsing happens before the suffix is stripped, because getListParam needs the part after
		// '?'.
		ListParam listParam = getListParam(className);
		listParam.setTitle(menu.getMenuName());
		int index = className.indexOf('?');
		if (index >= 0) {
			// For example, "a.B?q=1" becomes "a.B". A name without '?' is used as is.
			className = className.substring(0, index);
		}
		Bundle bundle = new Bundle();
		// The receiving page reads the ListParam under the key "listParam".
		bundle.putSerializable("listParam", listParam);
		startActivity(activity, className, bundle, false);
	}

	/**
	 * 解析“类名?q=1&m=2&a=3”中的功能号，没有的保持-1
	 */
	public static ListParam getListParam(String activity) {
		ListParam listParam = new ListParam();
		// Only the first '?' splits the string. With no '?', a fresh ListParam is returned,
		// keeping its defaults.
		int index = activity.indexOf('?');
		if (index < 0) {
			return listParam;
		}
		// Trace of "X?q=12&m=&a=7": "q=12" sets the query number to 12. "m=" splits into a single
		// piece, because split drops trailing empty strings, so it is skipped. "a=7" sets the add
		// number to 7.
		for (String param : activity.substring(index + 1).split("&")) {
			String[] kv = param.split("=");
			// Pieces without exactly one '=' are skipped, such as "a" or "a=b=c".
			if (kv.length != 2) {
				continue;
			}
			// The value is parsed before the key is checked. A non-numeric value therefore throws
			// NumberFormatException even under an unknown key. Keys are case sensitive.
			int value = Integer.parseInt(kv[1].trim());
			if (kv[0].equals("q")) {
				listParam.setQryFunNo(value);
			} else if (kv[0].equals("m")) {
				listParam.setModFunNo(value);
			} else if (kv[0].equals("a")) {
				listParam.setAddFunNo(value);
			}
		}
		return listParam;
	}

	public static void sendMessage(Handler handler, int what) {
		handler.sendEmptyMessage(what);
	}

	public static void sendMessage(Handler handler, int what, Bundle bundle) {
		// obtainMessage takes a Message from the Handler's pool. The bundle becomes what
		// msg.getData() returns in handleMessage.
		Message msg = handler.obtainMessage(what);
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

	public static void sendMessage(Handler handler, int what, String obj) {
		// The string travels as msg.obj.
		handler.sendMessage(handler.obtainMessage(what, obj));
	}

	/**
	 * @param delay 延迟毫秒数
	 */
	public static void sendMessage(Handler handler, int what, long delay) {
		// An int third argument also resolves to this overload by widening to long, so it is taken
		// as a delay in milliseconds.
		handler.sendEmptyMessageDelayed(what, delay);
	}

	public static void sendMessageBroadCast(Context context, String action) {
		// The broadcast carries only the action. Receivers must register for the same action
		// string.
		context.sendBroadcast(new Intent(action));
	}

	/**
	 * 确认对话框（取消/确定），返回码100/101，请求码999
	 */
	public static void showDialog(Activity activity, String content) {
		// showMsg shares request code 999, so a caller using both tells them apart only by
		// resultCode.
		showDialog(activity, DIALOG_REQUEST, content);
	}

	public static void showDialog(Activity activity, int requestCode, String content) {
		// Cancel is names[0] and confirm is names[1]. This order fixes which result code each
		// button returns.
		showDialog(activity, requestCode, "系统提示", content, new String[] { "取  消", "确  定" });
	}

	/**
	 * 打开IKDialog，点第n个按钮返回100+n
	 */
	public static void showDialog(Activity activity, int requestCode, String title, String content, String[] names) {
		Intent intent = new Intent(activity, IKDialog.class);
		// IKDialog receives this DialogInfo under the key "info". The third argument is an empty
		// string and the fifth is null.
		intent.putExtra("info", new DialogInfo(title, content, "", names, null));
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * 提示框（只有确定），请求码999
	 */
	public static void showMsg(Activity activity, String content) {
		showDialog(activity, DIALOG_REQUEST, "系统提示", content, new String[] { "确  定" });
	}

	/**
	 * 从服务器刷新前检查网络
	 */
	public static void alertMst(Activity activity) {
		// This only shows a toast. The caller carries on with its refresh either way.
		if (!NetStatusUtil.isOnline(activity)) {
			CJDialog.toast(activity, activity.getString(R.string.check_network));
		}
	}

	/**
	 * 上次取回整页数据时显示“显示更多”工具条
	 * @return 是否显示
	 */
	public static boolean showToolBar(CJToolBar toolBar, ARResponse response, int perPageNum) {
		// Trace with perPageNum 10: 20 rows gives 20 % 10 == 0, so the bar is shown. 15 rows hides
		// it, and 0 rows hides it. A perPageNum of 0 throws ArithmeticException once rowNum is
		// above 0.
		boolean show = response.getRowNum() > 0 && response.getRowNum() % perPageNum == 0;
		toolBar.setVisibility(show ? View.VISIBLE : View.GONE);
		return show;
	}

	/**
	 * 生成替换行中view的布局（与view同位置）
	 */
	public static View getRowLayout(Activity activity, View view, int layoutId) {
		// Inflating with a null parent drops the root's XML layout params. They are replaced
		// below.
		View layout = LayoutInflater.from(activity).inflate(layoutId, null);
		// view must sit in a RelativeLayout or the cast throws. The new layout gets its own params
		// object copied from view's, so later edits to one do not reach the other.
		layout.setLayoutParams(new RelativeLayout.LayoutParams((RelativeLayout.LayoutParams) view.getLayoutParams()));
		return layout;
	}

	/**
	 * 操作成功的提示
	 */
	public static void putBundleInfo(Bundle bundle) {
		// Overwrites any earlier value stored under IConfig.err_info.
		bundle.putString(IConfig.err_info, "操作成功");
	}

	/**
	 * 已完成的文字：指定颜色加删除线
	 */
	public static void setTextLinear(Context context, TextView textView, String text, int color) {
		textView.setText(text);
		textView.setTextColor(color);
		// setFlags replaces all current paint flags with just these two; it does not add to them.
		textView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
	}

	public static void callPhone(Activity activity, String phone) {
		// ACTION_CALL dials at once without a confirmation screen and needs the CALL_PHONE
		// permission.
		activity.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone)));
	}

	/**
	 * 打开短信编辑
	 */
	public static void sendMsg(Activity activity, String phone, String content) {
		// SENDTO with "smsto:" opens a messaging app with the number and the "sms_body" text
		// filled in. Nothing is sent until the user sends it.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phone));
		intent.putExtra("sms_body", content);
		activity.startActivity(intent);
	}

	/**
	 * 直接发送短信（验证码）
	 */
	public static void go(String phone, String content) {
		// Sends at once with no UI and needs SEND_SMS. No sent or delivery intents are passed, so
		// the caller learns nothing of the outcome.
		SmsManager.getDefault().sendTextMessage(phone, null, content, null, null);
	}

	/**
	 * 按action启动服务（已运行则重新走onStart）
	 */
	public static void onReStartService(Context context, String action) {
		// On a service that is already running, startService delivers another start call and does
		// not create a second instance.
		context.startService(new Intent(action));
	}
}
