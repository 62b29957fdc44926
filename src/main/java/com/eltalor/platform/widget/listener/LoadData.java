/*
 * Callback asked to load the page with the given page number.
 */
package com.eltalor.platform.widget.listener;

public interface LoadData {
    void load(int pageNum);
}
