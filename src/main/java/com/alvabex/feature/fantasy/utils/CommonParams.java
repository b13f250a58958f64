package com.alvabex.feature.fantasy.utils;

import android.os.SystemClock;

/**
 * Parameters shared by the game's events: whether the game is in the foreground, and how long the
 * user stayed in the live room and watched the show.
 */
public class CommonParams {
    private static boolean foreground;
    private static String enterFrom = "";
    private static int enterType;
    private static long stayStart;
    private static long stayDuration;
    private static long watchStart;
    private static long watchDuration;

    public static synchronized void setEnterFrom(String from) {
        enterFrom = from;
    }

    public static synchronized String getEnterFrom() {
        return enterFrom;
    }

    /** How the game was entered (1 from its waiting room). */
    public static synchronized void setEnterType(int type) {
        enterType = type;
    }

    /** The enter type as the events carry it. */
    public static synchronized String getOppo() {
        return String.valueOf(enterType);
    }

    public static synchronized void onAppForeground() {
        foreground = true;
    }

    public static synchronized void onAppBackground() {
        foreground = false;
    }

    public static synchronized boolean isForeground() {
        return foreground;
    }

    public static synchronized void startStayTimer() {
        if (stayStart == 0) {
            stayStart = SystemClock.elapsedRealtime();
        }
    }

    public static synchronized void stopStayTimer() {
        if (stayStart != 0) {
            stayDuration += SystemClock.elapsedRealtime() - stayStart;
            stayStart = 0;
        }
    }

    public static synchronized void startWatchTimer() {
        if (watchStart == 0) {
            watchStart = SystemClock.elapsedRealtime();
        }
    }

    public static synchronized void stopWatchTimer() {
        if (watchStart != 0) {
            watchDuration += SystemClock.elapsedRealtime() - watchStart;
            watchStart = 0;
        }
    }

    /** Milliseconds spent in the live room so far. */
    public static synchronized long getStayDuration() {
        return stayDuration + (stayStart == 0 ? 0 : SystemClock.elapsedRealtime() - stayStart);
    }

    /** Milliseconds of the live show watched so far. */
    public static synchronized long getWatchDuration() {
        return watchDuration + (watchStart == 0 ? 0 : SystemClock.elapsedRealtime() - watchStart);
    }
}
