package com.ss.android.common.context;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;

/**
 * Hands out the application's shared preferences, so a page and the rest of the app read and
 * write the same preference files whatever context the page was given.
 */
public class PrefsContextWrapper extends ContextWrapper {

    public PrefsContextWrapper(Context base) {
        super(base);
    }

    @Override
    public SharedPreferences getSharedPreferences(String name, int mode) {
        Context app = getBaseContext().getApplicationContext();
        // When the base is the application itself or has none, super reads the same files, so it
        // is used instead.
        if (app != null && app != getBaseContext()) {
            return app.getSharedPreferences(name, mode);
        }
        return super.getSharedPreferences(name, mode);
    }
}
