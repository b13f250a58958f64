package com.ss.android.application.app.core.settings;

import android.content.SharedPreferences;

/**
 * Writes one typed setting into a preferences edit; a missing string value is written as its
 * default, so a later read gives the same value the settings model started with.
 */
public final class PrefUtils {
    private PrefUtils() {
    }

    public static void put(SharedPreferences.Editor editor, String key, String value, String defaultValue) {
        // A null string would store nothing useful, so the default is stored in its place.
        editor.putString(key, value != null ? value : defaultValue);
    }

    public static void put(SharedPreferences.Editor editor, String key, int value, int defaultValue) {
        // A primitive value cannot be missing, so the default is not used here. It keeps every
        // overload's signature alike.
        editor.putInt(key, value);
    }

    public static void put(SharedPreferences.Editor editor, String key, long value, long defaultValue) {
        editor.putLong(key, value);
    }

    public static void put(SharedPreferences.Editor editor, String key, boolean value, boolean defaultValue) {
        editor.putBoolean(key, value);
    }

    public static void put(SharedPreferences.Editor editor, String key, float value, float defaultValue) {
        editor.putFloat(key, value);
    }
}
