/*
 * Callback run when app settings change; it receives no details.
 */
package com.ss.android.application.app.core.model;

public interface AppSettingListener {
    public void onAppSettingChanged();
}
