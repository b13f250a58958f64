/*
 * Gives access to the "startup_protector" preferences, which are opened lazily from the app
 * context and cached, with int and long getters and synchronous setters.
 */
package com.ss.android.application.app.protector.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.ss.android.framework.app.AppContextHolder;

public class ProtectorPrefs {
    private static volatile SharedPreferences prefs;

    public static SharedPreferences getPrefs() {
        // Double-checked locking on the volatile field opens the file only once, even when several
        // threads call first.
        if (prefs == null) {
            synchronized (ProtectorPrefs.class) {
                if (prefs == null)
                    prefs = AppContextHolder.getContext().getSharedPreferences("startup_protector", Context.MODE_PRIVATE);
            }
        }
        return prefs;
    }

    /**
     * Use commit() instead of apply()
     */
    public static boolean putInt(String key, int value) {
        // commit writes to disk before returning and reports whether it succeeded, so callers know
        // whether the value is stored.
        return getPrefs().edit().putInt(key, value).commit();
    }

    /**
     * Use commit() instead of apply()
     */
    public static boolean putLong(String key, long value) {
        return getPrefs().edit().putLong(key, value).commit();
    }

    public static int getInt(String key, int defVal) {
        return getPrefs().getInt(key, defVal);
    }

    public static long getLong(String key, long defVal) {
        return getPrefs().getLong(key, defVal);
    }
}
