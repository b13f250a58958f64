package com.ss.android.lockscreen.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One named SharedPreferences file of the lock screen settings.
 */
public class PreferenceHelper {

    private final SharedPreferences prefs;

    public PreferenceHelper(Context context, String name) {
        // Instances opened with the same name share one file within the process.
        prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * defValue is unboxed, so it must not be null.
     */
    public boolean getBoolean(String key, Boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public void setBoolean(String key, boolean value) {
        // apply writes to disk in the background; reads right after already see the new value.
        prefs.edit().putBoolean(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public void setInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public long getLong(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }

    public void setLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }
}
