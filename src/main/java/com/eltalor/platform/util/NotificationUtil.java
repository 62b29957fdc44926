/*
 * Posts and cancels status-bar notifications through one NotificationManager cached in a static
 * field on first use. showNotification reads the body and title from string resource ids in the
 * CJJump and opens the activity named by its class name. It uses the body's resource id as the
 * notification id, so cancelNotification needs that same id to remove it.
 */
package com.eltalor.platform.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.eltalor.platform.R;
import com.eltalor.platform.model.CJJump;

/** Notification工具类
 * 
 *
 */
public class NotificationUtil {
	private static NotificationManager mNM;

	public static void showNotification(Context context,CJJump jump) {
		try{
		if (mNM == null) {
			mNM = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
		} 
			CharSequence text = context.getText(jump.getTipContext());
			// Set the icon, scrolling text and timestamp
			Notification notification = new Notification(
					R.drawable.cj_all_btn_email, text,
					System.currentTimeMillis());
			notification.defaults = Notification.DEFAULT_SOUND;
			
			// An unknown class name throws, is caught below, and nothing is posted.
			Class<?> className =Class.forName(jump.getClassName());
			Intent intentMessage =  new Intent();
			intentMessage.putExtra("message", "messageInfo");
			intentMessage.setClass(context, className);
			// Request code and flags are both 0, with the target activity set as the intent's
			// component.
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
					intentMessage, 0);

			// Set the info for the views that show in the notification panel.
			notification
					.setLatestEventInfo(context,
							context.getText(jump.getTipName()), text,
							contentIntent);
			// Send the notification.
			mNM.notify(jump.getTipContext(), notification);
		
		}catch (Exception e) {
			e.printStackTrace();
		} 
	}
	public static void cancelNotification(Context context,int source){
		if (mNM == null) {
			mNM = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
		} 
		mNM.cancel(source);
	}
}
