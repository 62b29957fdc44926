/*
 * Single callback that receives text as a String when a change is reported.
 */
package com.eltalor.platform.widget.listener;

public interface TextChangedListener {
    public void onChange(String text);
}
