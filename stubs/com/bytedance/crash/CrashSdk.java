// Stand-in for the outside crash-reporting SDK (shrunk name f): there is no crash server here, so init only keeps what the app hands in.
package com.bytedance.crash;

import android.content.Context;

public class CrashSdk {

    private static volatile Context sContext;
    private static volatile CrashCommonParams sParams;

    /** Starts crash reporting; the three flags choose Java, native and ANR reports. */
    public static void init(Context context, CrashCommonParams params, boolean javaCrash, boolean nativeCrash, boolean anr) {
        sContext = context == null ? null : context.getApplicationContext();
        sParams = params;
    }
}
