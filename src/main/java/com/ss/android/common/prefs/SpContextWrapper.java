package com.ss.android.common.prefs;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;

/**
 * Hands out the SharedPreferences of the context it wraps (the process's own preference files),
 * so that the application and its services, which route getSharedPreferences through it, read
 * the same files without passing through their own overrides again.
 */
public class SpContextWrapper extends ContextWrapper {

    public SpContextWrapper(Context base) {
        super(base);
    }

    @Override
    public SharedPreferences getSharedPreferences(String name, int mode) {
        // Asks the wrapped context directly, giving the same files whatever wrapper the caller
        // came through.
        return getBaseContext().getSharedPreferences(name, mode);
    }
}
