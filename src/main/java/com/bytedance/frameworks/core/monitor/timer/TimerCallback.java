package com.bytedance.frameworks.core.monitor.timer;

/** Run on each tick of the monitor's timer. */
public interface TimerCallback {
    /**
     * Runs on the timer's thread; a slow callback delays the ones after it.
     */
    void flush();
}
