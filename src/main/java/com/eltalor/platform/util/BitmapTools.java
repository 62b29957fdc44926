/*
 * Decodes an image file downsampled by a power of two, keeping both sides at or above the
 * requested size.
 */
package com.eltalor.platform.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 图片缩放解码
 */
public class BitmapTools {

	/** 按目标宽高取2的幂采样解码, 图片不小于目标宽高 */
	public static Bitmap decodeSampledBitmapFromFile(String path, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass fills only outWidth and outHeight, allocating no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int inSampleSize = 1;
		// Trace of 2000x1500 to 400x300: factor 2 gives 1000x750, factor 4 gives 500x375, and
		// factor 8 would give 250 < 400, so it stops at 4. Zero or negative targets keep the
		// factor at 1.
		while (reqWidth > 0 && reqHeight > 0 && options.outWidth / (inSampleSize * 2) >= reqWidth
				&& options.outHeight / (inSampleSize * 2) >= reqHeight) {
			inSampleSize *= 2;
		}
		options.inSampleSize = inSampleSize;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}
}
