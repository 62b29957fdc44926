package com.eltalor.platform.widget.listener;

/**
 * Single no-argument callback, invoked to ask for a list refresh.
 */
public interface OnRefreshListener {
    /**
     * Called when the list should be refreshed.
     */
    public void refresh();
}
