/*
 * Converts dp to pixels with the display density and sorts the stored screen width into three size
 * classes.
 */
package com.eltalor.platform.util;

import android.content.Context;

/**
 * 屏幕尺寸换算
 */
public class SystemUtil {

	public static int dip2px(Context context, float dpValue) {
		// Adding 0.5 rounds positive values to the nearest pixel: 11 dp at density 1.5 gives 16.5,
		// plus 0.5 is 17.
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** 按ConfigData.RESOLUTION_WIDTH分档: 0 大屏(>=480), 1 中屏(>=320), 2 小屏 */
	public static int getResolutionFlag() {
		if (ConfigData.RESOLUTION_WIDTH >= 480) {
			return 0;
		} else if (ConfigData.RESOLUTION_WIDTH >= 320) {
			return 1;
		}
		return 2;
	}
}
