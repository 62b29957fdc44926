/*
 * Two row callbacks taking a Field and data, one also taking an int seed; both return boolean.
 */
package com.eltalor.platform.widget.listener;

import com.eltalor.platform.buz.dic.impl.Field;

public interface CJRowListener {
	public boolean activityAction(final Field field, Object data);
	public boolean seedAction(final int seed, final Field field, Object data);
}
