/*
 * Click callback receiving the clicked view and an int id.
 */
package com.eltalor.platform.widget.listener;

import android.view.View;

public interface CJDeptItemClickListener {
    public void onClick(View v, int id);
}
