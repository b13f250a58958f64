// Stand-in for the push SDK (not served): the SDK's own settings step; it keeps the application context for the SDK.
package com.ss.android.message;

import android.content.Context;

public class PushSettingHelper {

    private static volatile Context sContext;

    public static void initSettings(Context context) {
        if (context != null) {
            sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }
}
