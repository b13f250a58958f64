package com.ss.android.framework.timing;

import com.ss.android.storage.StorageStats;

/**
 * The time the application started, kept until the first screen is created, which reports how
 * long it took.
 */
public class SplashTimingTracker {
    private static final SplashTimingTracker INSTANCE = new SplashTimingTracker();

    /**
     * Volatile; 0 until set. Both setters write this field, so the later call wins.
     */
    private volatile long startTime;

    public static SplashTimingTracker getInstance() {
        return INSTANCE;
    }

    private SplashTimingTracker() {
    }

    public void setAppStartTime(long time) {
        startTime = time;
    }

    public void setStartTime(long time) {
        startTime = time;
    }

    public long getStartTime() {
        return startTime;
    }

    /** Sends the time since {@code start} under {@code tag}, when it is under {@code maxMs}. */
    public void recordDuration(String tag, long start, long maxMs) {
        StorageStats.getInstance().checkDuration(tag, start, maxMs);
    }
}
