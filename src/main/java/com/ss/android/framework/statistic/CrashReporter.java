/*
 * Passes a throwable to Crashlytics and swallows anything that call throws, so reporting never
 * propagates an error to the caller.
 */
package com.ss.android.framework.statistic;

import com.crashlytics.android.Crashlytics;

public class CrashReporter {
    public static void logException(Throwable t) {
        try {
            Crashlytics.logException(t);
        } catch (Throwable ignored) {
            // NO-OP
        }
    }

    /**
     * Same body as logException, so both methods behave identically.
     */
    public static void logExceptionSafely(Throwable t) {
        try {
            Crashlytics.logException(t);
        } catch (Throwable ignored) {
            // NO-OP
        }
    }
}
