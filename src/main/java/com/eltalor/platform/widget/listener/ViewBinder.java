/*
 * Binding callback given a view, its data, an id and a column name, returning a boolean.
 */
package com.eltalor.platform.widget.listener;

import android.view.View;

public interface ViewBinder {
    public boolean setViewValue(final View v, final Object data, final int id, final String columnName);
}
