package com.bytedance.article.common.impression;

import android.os.SystemClock;

/**
 * Measures running time in segments using elapsedRealtime, so changes to the wall clock do not
 * affect it.
 */
class ElapsedTimer {

    private long firstStartTime;

    private long segmentStartTime;

    private boolean running;

    public void start() {
        // start discards any earlier state, unlike resume.
        reset();
        running = true;
        firstStartTime = SystemClock.elapsedRealtime();
        segmentStartTime = firstStartTime;
    }

    public void resume() {
        if (!running) {
            running = true;
            segmentStartTime = SystemClock.elapsedRealtime();
        }
    }

    /**
     * Returns only the length of the current segment, not the total since start; returns 0 if
     * already paused.
     */
    public long pause() {
        if (running) {
            running = false;
            return SystemClock.elapsedRealtime() - segmentStartTime;
        }
        return 0;
    }

    public boolean isRunning() {
        return running;
    }

    private void reset() {
        firstStartTime = segmentStartTime = 0L;
        running = false;
    }
}
