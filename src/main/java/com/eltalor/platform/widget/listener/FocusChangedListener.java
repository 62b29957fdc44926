/*
 * Single callback that receives a View when a change is reported.
 */
package com.eltalor.platform.widget.listener;

import android.view.View;

public interface FocusChangedListener {
    public void onChange(View v);
}
