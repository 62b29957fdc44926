/*
 * Change callback given a CJWheelDate together with its old and new int values.
 */
package com.eltalor.platform.widget.listener;

import com.eltalor.platform.widget.CJWheelDate;

public interface OnWheelChangedListener {
    void onChanged(CJWheelDate wheel, int oldValue, int newValue);
}
