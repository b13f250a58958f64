// Stand-in for the Crashlytics crash-reporting SDK (not served): handled exceptions and keys go to the log.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
    private static final String TAG = "Crashlytics";

    public static void logException(Throwable throwable) {
        Log.w(TAG, "handled exception", throwable);
    }

    public static void setString(String key, String value) {
        Log.i(TAG, key + "=" + value);
    }
}
