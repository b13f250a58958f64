package com.ss.android.application.app.core.model;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

/**
 * Feature switches that the server's app settings hand down, kept in their own preferences and
 * read by the screens they switch.
 */
public class AppFlags {

    private static final String PREFS_NAME = "app_flags";
    private static final String KEY_SHOW_DOWNLOAD_TITLE = "show_download_title";

    /** The favourites screen is titled as the list of downloaded videos. */
    public static volatile boolean showDownloadTitle;

    public void load(Context context) {
        // Reads false when the preference was never saved.
        showDownloadTitle = prefs(context).getBoolean(KEY_SHOW_DOWNLOAD_TITLE, false);
    }

    public void save(Context context) {
        // apply() writes to disk in the background; the static field already holds the value.
        prefs(context).edit().putBoolean(KEY_SHOW_DOWNLOAD_TITLE, showDownloadTitle).apply();
    }

    /** Takes the switches the settings name; true when one changed. */
    public boolean parse(JSONObject settings) {
        // An absent key leaves the switch as it is and reports no change.
        if (settings == null || !settings.has(KEY_SHOW_DOWNLOAD_TITLE)) {
            return false;
        }
        // A value that is not a boolean falls back to the current one, so it counts as unchanged.
        boolean value = settings.optBoolean(KEY_SHOW_DOWNLOAD_TITLE, showDownloadTitle);
        if (value == showDownloadTitle) {
            return false;
        }
        // Only the field changes here; save() has to be called to keep the new value across
        // restarts.
        showDownloadTitle = value;
        return true;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
