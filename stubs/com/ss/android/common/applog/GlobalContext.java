// Stand-in for the app-log SDK (not served): the application context the SDK works with.
package com.ss.android.common.applog;

import android.content.Context;

public class GlobalContext {

    private static volatile Context sContext;

    public static void setContext(Context context) {
        sContext = context;
    }
}
