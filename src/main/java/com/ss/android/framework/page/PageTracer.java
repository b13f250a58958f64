package com.ss.android.framework.page;

import android.os.SystemClock;

import com.ss.android.utils.kit.Logger;

/**
 * Marks named points of a page's start-up in the log, each with the time since the first mark of
 * the process.
 */
public final class PageTracer {
    private static final String TAG = "PageTracer";
    private static long sFirstMark;

    private PageTracer() {
    }

    public static synchronized void trace(String point) {
        long now = SystemClock.elapsedRealtime();
        // 0 means no mark yet, so the first trace logs +0ms. Elapsed realtime ignores wall-clock
        // changes.
        if (sFirstMark == 0) {
            sFirstMark = now;
        }
        Logger.d(TAG, point + " +" + (now - sFirstMark) + "ms");
    }
}
