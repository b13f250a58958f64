package com.alvabex.feature.fantasy.utils;

import android.content.Context;

/**
 * Holds the application context for the game's helpers, set by the first screen that opens.
 */
public class FantasyUtils {

    private static volatile Context appContext;

    /**
     * Only the first non-null context is kept; later calls change nothing, and it stays null until
     * one comes.
     */
    public static void init(Context context) {
        if (appContext == null && context != null) {
            appContext = context.getApplicationContext();
        }
    }

    public static Context getAppContext() {
        return appContext;
    }
}
