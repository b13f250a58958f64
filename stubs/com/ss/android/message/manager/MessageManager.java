// Stand-in for the push SDK's message manager (not served): keeps the URL the app hands it for its push process; there is no push server here.
package com.ss.android.message.manager;

import android.content.Context;
import android.content.SharedPreferences;

public class MessageManager {
    private static final String PREFS_NAME = "push_message_manager";
    private static final String KEY_URL = "url";

    private final Context context;
    private boolean initialized;

    public MessageManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void init() {
        initialized = true;
    }

    /** Kept where the push process reads it. */
    public void updateUrl(String url) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_MULTI_PROCESS).edit();
        editor.putString(KEY_URL, url).apply();
    }
}
