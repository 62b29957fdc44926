/*
 * Single callback, onSubmit, that takes no arguments and returns a String.
 */
package com.eltalor.platform.widget.listener;

public interface PopupWindowSubmit {
    public String onSubmit();
}
