/*
 * Installs an AppLogClient as the AntiSpamHolder client on the first init call. Later calls return
 * without doing anything.
 */
package com.ss.android.application.applog;

import android.ss.com.antispam.AntiSpamHolder;

import com.ss.android.application.app.core.BaseApplication;

public class AppLogInitializer {
    private static boolean initialized;

    public static void init() {
        if (initialized) {
            return;
        }
        AntiSpamHolder.getInstance()
                .setClient(new AppLogClient(BaseApplication.getInstance()));
        initialized = true;
    }
}
