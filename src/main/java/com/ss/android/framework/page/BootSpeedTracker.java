package com.ss.android.framework.page;

import android.os.SystemClock;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Times the steps of a cold start: each mark is stamped with the milliseconds since the first,
 * and end() logs the whole sequence once and stops recording.
 */
public class BootSpeedTracker {
    private static final String TAG = "BootSpeed";
    private static final List<String> sSteps = new ArrayList<>();
    /**
     * Stays -1 until the first mark, which then reads +0ms.
     */
    private static long sStart = -1;
    private static boolean sEnded;

    public static synchronized void mark(String step) {
        // After end(), marks are dropped for the rest of the process.
        if (sEnded) {
            return;
        }
        // Elapsed realtime is unaffected by wall-clock changes.
        long now = SystemClock.elapsedRealtime();
        if (sStart < 0) {
            sStart = now;
        }
        sSteps.add(step + " +" + (now - sStart) + "ms");
    }

    public static void recordBootEvent(String step) {
        mark(step);
    }

    public static synchronized void end() {
        if (sEnded) {
            return;
        }
        // Marked before sEnded is set, or mark would drop it.
        mark("end");
        sEnded = true;
        Log.i(TAG, sSteps.toString());
        sSteps.clear();
    }
}
