/*
 * LRU bitmap cache keyed by string, with its capacity in bytes set to one eighth of the VM's
 * maximum heap.
 */
package com.eltalor.platform.buz;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

/**
 * 图片内存缓存(最多占用八分之一的可用内存,按字节计)
 */
public class MemoryCache extends LruCache<String, Bitmap> {

	public MemoryCache() {
		super((int) (Runtime.getRuntime().maxMemory() / 8));
	}

	@Override
	protected int sizeOf(String key, Bitmap bitmap) {
		// Each entry costs rowBytes times height; for example 100 rows of 400 bytes count as
		// 40000.
		return bitmap.getRowBytes() * bitmap.getHeight();
	}
}
