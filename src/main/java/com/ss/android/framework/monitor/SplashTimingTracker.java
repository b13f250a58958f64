package com.ss.android.framework.monitor;

import com.bytedance.framwork.core.monitor.MonitorEventSender;

/**
 * Launch timestamps from the application's creation through the splash screen to the main page,
 * and the durations measured from them.
 */
public class SplashTimingTracker {

    private static final SplashTimingTracker instance = new SplashTimingTracker();

    /**
     * Each time is 0 until set, which reportDuration treats as unset.
     */
    private long appStartTime;
    private long appCreateTime;
    private long splashCreateTime;
    private long splashStartTime;
    private long mainStartTime;

    public static SplashTimingTracker getInstance() {
        return instance;
    }

    public long getAppStartTime() {
        return appStartTime;
    }

    public void setAppStartTime(long time) {
        appStartTime = time;
    }

    public long getAppCreateTime() {
        return appCreateTime;
    }

    public void setAppCreateTime(long time) {
        appCreateTime = time;
    }

    public long getSplashCreateTime() {
        return splashCreateTime;
    }

    public void setSplashCreateTime(long time) {
        splashCreateTime = time;
    }

    public long getSplashStartTime() {
        return splashStartTime;
    }

    public void setSplashStartTime(long time) {
        splashStartTime = time;
    }

    public long getMainStartTime() {
        return mainStartTime;
    }

    public void setMainStartTime(long time) {
        mainStartTime = time;
    }

    /**
     * Reports the time from startTime until now under key; an unset start (0) or a duration
     * beyond maxDuration (a screen left in the background) is not reported.
     */
    public void reportDuration(String key, long startTime, float maxDuration) {
        // A start time of 0 or less means the timestamp was never recorded.
        if (startTime <= 0) {
            return;
        }
        long duration = System.currentTimeMillis() - startTime;
        // A negative duration is dropped. Both values are ms: a start 1000 ms ago with maxDuration
        // 5000 reports 1000.
        if (duration >= 0 && duration <= maxDuration) {
            // Every duration goes under "app_launch", told apart by key.
            MonitorEventSender.sendDuration("app_launch", key, duration);
        }
    }
}
