/*
 * Accumulates how long an item stays visible: an ElapsedTimer times the current span, and finished
 * spans longer than the minimum duration are summed into lazily created stats. ImpressionHelper
 * reads the package-private delay, ratio, listener, callback, type and impressed fields and calls
 * start and recordVisibleDuration as visibility changes. ImpressionManager reads and resets the
 * stats when building reports, and instances come only from the nested builder.
 */
package com.bytedance.article.common.impression;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

public class ImpressionTracker {
    /**
     * Milliseconds the helper waits before reporting a show; 0 reports at once.
     */
    long delay;
    float minVisibleRatio;
    ImpressionCallback listener;
    ImpressionVisibilityListener callback;
    /**
     * Set by the first start() and never cleared, so later calls only resume.
     */
    private boolean started;
    private long minDuration;
    /**
     * Null until a long enough span is recorded, and again after reset().
     */
    private ImpressionStats stats;
    /**
     * Copied by the helper into its visibilityState when bound.
     */
    int type = 0;
    private boolean paused = false;
    /**
     * Cleared by the helper once a report has nothing left to notify; isActive then stays false.
     */
    private boolean enabled = true;
    private boolean valid = false;
    /**
     * Set by the helper's first report, so the listener receives true once and false on later
     * reports.
     */
    boolean impressed = false;
    private ElapsedTimer timer = new ElapsedTimer();

    private ImpressionTracker() {
    }

    /**
     * On the first call, earlier stats are cleared and timing begins. Later calls keep the
     * collected stats and hand over to resume(), which resumes the existing timer.
     */
    public void start() {
        if (!this.started) {
            reset();
            this.timer.start();
            this.started = true;
            return;
        }
        resume();
    }

    public void resume() {
        this.timer.resume();
    }

    public void recordVisibleDuration() {
        // E.g. with minDuration 500, a 400 ms span is dropped, while an 800 ms span is appended,
        // raises maxDuration to at least 800 and adds 800 to the total.
        long durationMs = this.timer.pause();
        if (!isLongEnough(durationMs)) {
            return;
        }
        ensureStats();
        this.stats.durations.add(Long.valueOf(durationMs));
        this.stats.maxDuration = Math.max(durationMs, this.stats.maxDuration);
        this.stats.totalDuration += durationMs;
    }

    public void reset() {
        // Only the stats are dropped; the timer keeps its state.
        this.stats = null;
    }

    public boolean isTimerRunning() {
        return this.timer.isRunning();
    }

    public ImpressionStats getStats() {
        return this.stats;
    }

    public boolean isActive() {
        return this.enabled && !this.paused;
    }

    public boolean isValid() {
        return this.valid;
    }

    private void ensureStats() {
        if (this.stats == null) {
            this.stats = new ImpressionStats();
            // Taken when the first span is recorded, i.e. at its end, on the elapsed-realtime
            // clock that the manager converts to wall time.
            this.stats.startTime = SystemClock.elapsedRealtime();
        }
    }

    private boolean isLongEnough(long durationMs) {
        // A negative minDuration acts as 0, and a span must exceed the threshold, so zero-length
        // spans are never kept.
        return durationMs > Math.max(0L, this.minDuration);
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public void setMinDuration(long minDuration) {
        this.minDuration = minDuration;
    }

    public void setDelay(long delay) {
        this.delay = delay;
    }

    public void setMinVisibleRatio(float minVisibleRatio) {
        this.minVisibleRatio = minVisibleRatio;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public void setListener(ImpressionCallback impressionCallback) {
        this.listener = impressionCallback;
    }

    public void setCallback(ImpressionVisibilityListener impressionVisibilityListener) {
        this.callback = impressionVisibilityListener;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * totalDuration sums the kept spans, maxDuration is the longest, and durations lists each in
     * order.
     */
    static class ImpressionStats {
        long totalDuration;
        long maxDuration;
        long startTime;
        List<Long> durations = new ArrayList<>();
    }

    public static class ImpressionTrackerBuilder {
        private long minDuration;
        private long delay;
        private float minVisibleRatio;
        private boolean valid;
        private ImpressionCallback listener;
        private ImpressionVisibilityListener callback;
        private int type = 0;

        public ImpressionTrackerBuilder withMinDuration(long minDuration) {
            this.minDuration = minDuration;
            return this;
        }

        public ImpressionTrackerBuilder withDelay(long delay) {
            this.delay = delay;
            return this;
        }

        public ImpressionTrackerBuilder withMinVisibleRatio(float minVisibleRatio) {
            this.minVisibleRatio = minVisibleRatio;
            return this;
        }

        public ImpressionTrackerBuilder withType(int type) {
            this.type = type;
            return this;
        }

        public ImpressionTrackerBuilder withValid(boolean valid) {
            this.valid = valid;
            return this;
        }

        public ImpressionTrackerBuilder withListener(ImpressionCallback impressionCallback) {
            this.listener = impressionCallback;
            return this;
        }

        public ImpressionTrackerBuilder withCallback(ImpressionVisibilityListener impressionVisibilityListener) {
            this.callback = impressionVisibilityListener;
            return this;
        }

        public ImpressionTracker build() {
            // Unset builder values keep Java defaults, so delay, ratio and minimum duration are 0
            // and valid is false.
            ImpressionTracker tracker = new ImpressionTracker();
            tracker.setMinDuration(this.minDuration);
            tracker.setDelay(this.delay);
            tracker.setMinVisibleRatio(this.minVisibleRatio);
            tracker.setType(this.type);
            tracker.setValid(this.valid);
            tracker.setListener(this.listener);
            tracker.setCallback(this.callback);
            return tracker;
        }
    }
}
