/*
 * Holds the settings endpoint URL, built once through the inherited buildUrl.
 */
package com.ss.android.framework.setting;

import com.ss.android.framework.config.ApiEndpoints;

public class SettingsUrls extends ApiEndpoints {
    public static final String settingsPath = buildUrl("/api/830/service/settings");
}
