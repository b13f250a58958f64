/*
 * Converts wall-clock milliseconds to app time by subtracting AppInitConfig.tempLong: 5000 with an
 * offset of 1200 gives 3800.
 */
package com.ss.android.application.app.core.init;

public class AppClock {
    public static long toAppTime(long realTime) {
        return realTime - AppInitConfig.tempLong;
    }

    public static long getAppTime() {
        return toAppTime(System.currentTimeMillis());
    }
}
