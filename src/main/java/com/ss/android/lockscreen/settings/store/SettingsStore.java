/*
 * Holds one process-wide AppSettings created by the first init with a non-null context. Later
 * inits are ignored, and getSettings returns null before init.
 */
package com.ss.android.lockscreen.settings.store;

import android.content.Context;

public class SettingsStore {

    static AppSettings settings;

    public static void init(Context context, String name) {
        if (context == null) {
            throw new RuntimeException("context is null");
        }
        if (settings == null) {
            settings = new AppSettings(context, name);
        }
    }

    public static AppSettings getSettings() {
        return settings;
    }
}
