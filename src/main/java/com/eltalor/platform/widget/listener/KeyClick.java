/*
 * Single callback that receives an int key code when a key is clicked.
 */
package com.eltalor.platform.widget.listener;

public interface KeyClick {
    void onClick(int keyCode);
}
