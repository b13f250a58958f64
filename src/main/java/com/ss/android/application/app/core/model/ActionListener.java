/*
 * Callback with no arguments, invoked when some action takes place.
 */
package com.ss.android.application.app.core.model;

public interface ActionListener {
    void onAction();
}
