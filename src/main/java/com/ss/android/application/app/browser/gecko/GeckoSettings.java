package com.ss.android.application.app.browser.gecko;

import android.content.Context;
import android.content.SharedPreferences;

import com.ss.android.application.app.core.AppConfig;
import com.ss.android.application.app.core.BaseApplication;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The offline web-resource ("gecko") switch and channels that the server's settings hand down
 * (gecko_config), kept in their own preferences.
 */
public class GeckoSettings {
    private static final String PREFS_NAME = "gecko_settings";
    private static final String KEY_ENABLE = "enable";
    private static final String KEY_CHANNELS = "channels";

    private static GeckoSettings instance;

    private final SharedPreferences prefs;

    private GeckoSettings(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized GeckoSettings getInstance() {
        if (instance == null) {
            // Built on the application, so it lives as long as the app.
            instance = new GeckoSettings(BaseApplication.getInstance());
        }
        return instance;
    }

    /** Takes gecko_config from the settings; settings without it leave the stored values. */
    public void apply(AppConfig appConfig) {
        if (appConfig == null || appConfig.geckoSetting == null) {
            return;
        }
        SharedPreferences.Editor editor = prefs.edit();
        // Only the fields that were sent are written; a missing one keeps its stored value.
        if (appConfig.geckoSetting.enable != null) {
            editor.putBoolean(KEY_ENABLE, appConfig.geckoSetting.enable);
        }
        if (appConfig.geckoSetting.channels != null) {
            // Copied, so the stored set shares nothing with the settings' list.
            editor.putStringSet(KEY_CHANNELS, new HashSet<>(appConfig.geckoSetting.channels));
        }
        // Writes in the background; reads see the new values at once.
        editor.apply();
    }

    public boolean isEnabled() {
        // Off until settings first turn it on.
        return prefs.getBoolean(KEY_ENABLE, false);
    }

    public Set<String> getChannels() {
        // The set the preferences hand out must not be changed, so callers get a read-only view.
        return Collections.unmodifiableSet(prefs.getStringSet(KEY_CHANNELS, Collections.<String>emptySet()));
    }
}
