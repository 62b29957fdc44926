// Stand-in for the Baidu Map SDK's engine manager (com.baidu.mapapi.BMapManager).
// There is no map engine here: init records the key and reports success, destroy forgets it.
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {
	private String key;

	public BMapManager(Context context) {
	}

	/** The listener (the SDK's MKGeneralListener) gets no events from the stand-in. */
	public boolean init(String key, Object listener) {
		this.key = key;
		return true;
	}

	public void destroy() {
		key = null;
	}
}
