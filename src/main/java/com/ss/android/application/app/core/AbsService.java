/*
 * Gives a Service whose shared preferences come from an SpContextWrapper around its base context;
 * it wraps the context at attach time.
 */
package com.ss.android.application.app.core;

import android.app.Service;
import android.content.Context;
import android.content.SharedPreferences;

import com.ss.android.common.prefs.SpContextWrapper;

public abstract class AbsService extends Service {
    private Context mCustomSpContext;

    @Override
    protected void attachBaseContext(Context base) {
        // The wrapper is built before super is called, so any preference lookup made after
        // attachment goes through it.
        mCustomSpContext = new SpContextWrapper(base);
        super.attachBaseContext(base);
    }

    @Override
    public SharedPreferences getSharedPreferences(String name, int mode) {
        // Before attachBaseContext has run, the wrapper is null and the lookup falls back to the
        // normal Service implementation.
        return mCustomSpContext != null ? mCustomSpContext.getSharedPreferences(name, mode) :
                super.getSharedPreferences(name, mode);
    }
}
