package com.ss.android.application.app.core.model;

/**
 * Told when the app comes back to the foreground and its settings are refreshed.
 */
public interface RefreshListener {
    /**
     * Takes no arguments, so a listener reads the refreshed settings itself.
     */
    void onRefreshChanged();
}
