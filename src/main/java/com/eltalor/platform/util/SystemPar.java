/*
 * Reads the size of the default display through the window service and stores it in static
 * ConfigData fields. One method stores the display's own width and height, the other stores the
 * pixel counts from DisplayMetrics.
 */
package com.eltalor.platform.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public class SystemPar {
	
	/**
	 * 設定螢幕寬與高
	 * @param context
	 */
	public static void setScreenWidthAndHeight(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		ConfigData.WINDOW_HEIGHT = display.getHeight(); 
		ConfigData.WINDOW_WIDTH = display.getWidth();
	}
	
	/**
	 * 設定解析度
	 * @param context
	 */
	public static void setResolutionWidthAndHeight(Context context) {
		DisplayMetrics dm = new DisplayMetrics(); 
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		// getMetrics fills dm in place, so dm must be created before this call.
		display.getMetrics(dm);

		ConfigData.RESOLUTION_HEIGHT = dm.heightPixels;
		ConfigData.RESOLUTION_WIDTH = dm.widthPixels;
	}
}
