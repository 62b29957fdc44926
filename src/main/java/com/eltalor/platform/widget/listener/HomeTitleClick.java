/*
 * Single callback, publicClick, taking an int id and returning nothing.
 */
package com.eltalor.platform.widget.listener;

public interface HomeTitleClick {
    void publicClick(int id);
}
