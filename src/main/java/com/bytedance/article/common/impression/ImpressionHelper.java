/*
 * Decides whether one view is on screen and turns changes of that answer into tracker timing and
 * callbacks. Host layouts forward lifecycle and visibility events, and view-tree scroll changes
 * rerun checkVisibility, which notifies only when its result flips. A show is reported at once or
 * after the tracker's delay via a main-looper handler, while a hide goes straight to the
 * callbacks. The tracker type, kept in visibilityState, limits which events change the state.
 */
package com.bytedance.article.common.impression;

import android.annotation.TargetApi;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewTreeObserver;

@TargetApi(3)
public class ImpressionHelper {
    private View rootView;
    private boolean visible;
    private View view;
    private Handler handler;
    private ImpressionTracker tracker;
    private boolean attached;
    /**
     * Set by markRecheckPending; the next stopTracking consumes it to defer its hide, and
     * startTracking clears it.
     */
    private boolean recheckPending;
    private int screenWidth;
    private int screenHeight;
    private boolean scrollListening = false;
    private int visibilityState = 0;
    /**
     * True while delayedCheckTask is posted; stopTracking does nothing until the task runs or
     * startTracking cancels it.
     */
    private boolean delayedCheckPending;
    private ViewTreeObserver.OnScrollChangedListener scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
        @Override
        public void onScrollChanged() {
            ImpressionHelper.this.checkVisibility();
        }
    };
    private Runnable checkTask = new Runnable() {
        @Override
        public void run() {
            ImpressionHelper.this.reportImpression();
        }
    };
    /**
     * Reruns stopTracking after the 300 ms deferral; recheckPending was cleared when this was
     * posted, so a still-visible view is now hidden unless a new recheck was marked.
     */
    private Runnable delayedCheckTask = new Runnable() {
        @Override
        public void run() {
            ImpressionHelper.this.delayedCheckPending = false;
            ImpressionHelper.this.stopTracking();
        }
    };
    /**
     * Moves the tracker's timer only for valid trackers: a show starts or resumes it and a hide
     * records the span.
     */
    private ImpressionVisibilityListener callback = new ImpressionVisibilityListener() {
        @Override
        public void onVisibilityChanged(boolean visible) {
            if (ImpressionHelper.this.tracker != null && ImpressionHelper.this.tracker.isValid()) {
                if (visible) {
                    ImpressionHelper.this.tracker.start();
                } else {
                    ImpressionHelper.this.tracker.recordVisibleDuration();
                }
            }
        }
    };

    public ImpressionHelper(View view) {
        this.view = view;
        this.handler = new Handler(Looper.getMainLooper());
        this.screenWidth = this.view.getResources().getDisplayMetrics().widthPixels;
        this.screenHeight = this.view.getResources().getDisplayMetrics().heightPixels;
    }

    private void checkVisibility() {
        // 0 is View.VISIBLE; these early returns leave the visible flag untouched rather than
        // reporting a hide.
        if (this.view.getVisibility() != 0 || this.view.getParent() == null) {
            return;
        }
        if (!this.view.isShown()) {
            return;
        }
        if (!canImpress()) {
            return;
        }
        boolean nowVisible = false;
        Rect rect = new Rect();
        if (this.view.getGlobalVisibleRect(rect)) {
            int top = rect.top;
            int bottom = rect.bottom;
            int left = rect.left;
            int right = rect.right;
            // Drops the cached root so the bounds below use the current root view.
            this.rootView = null;
            if (bottom > 0 && bottom > getRootView().getTop() && top < this.screenHeight && top < getRootView().getBottom() && right > 0 && right > getRootView().getLeft() && left < this.screenWidth && left <= getRootView().getRight()) {
                float minRatio = this.tracker != null ? this.tracker.minVisibleRatio : 0.0f;
                // E.g. a 200x100 view showing 200x40 gives min(1.0, 0.4) = 0.4, which fails a
                // minimum ratio of 0.5; a ratio of 0 or less accepts any overlap.
                nowVisible = minRatio <= 0.0f || Math.min(((float) rect.width()) / ((float) this.view.getWidth()), ((float) rect.height()) / ((float) this.view.getHeight())) > minRatio;
            } else {
                nowVisible = false;
            }
        }
        if (this.visible != nowVisible) {
            this.visible = nowVisible;
            notifyCallback(nowVisible);
        }
    }

    private boolean canImpress() {
        return this.tracker != null ? this.tracker.isActive() : true;
    }

    private View getRootView() {
        if (this.rootView == null) {
            this.rootView = this.view.getRootView();
        }
        return this.rootView;
    }

    void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The arguments are ignored; only the display size used as screen bounds is reread.
        this.screenWidth = this.view.getResources().getDisplayMetrics().widthPixels;
        this.screenHeight = this.view.getResources().getDisplayMetrics().heightPixels;
    }

    private void startScrollListening() {
        if (!this.scrollListening) {
            this.scrollListening = true;
            this.view.getViewTreeObserver().addOnScrollChangedListener(this.scrollListener);
        }
    }

    private void stopScrollListening() {
        if (this.scrollListening) {
            this.scrollListening = false;
            this.view.getViewTreeObserver().removeOnScrollChangedListener(this.scrollListener);
        }
    }

    void onAttached() {
        startScrollListening();
        startTracking();
    }

    void onDetached() {
        stopScrollListening();
        stopTracking();
    }

    void onTemporaryDetach() {
        stopScrollListening();
        stopTracking();
    }

    void onTemporaryDetachFinished() {
        startScrollListening();
        startTracking();
    }

    /**
     * Cancels a deferred hide, so a reattach within 300 ms keeps a visible view visible without
     * any notification.
     */
    private void startTracking() {
        this.attached = true;
        this.handler.removeCallbacks(this.delayedCheckTask);
        this.delayedCheckPending = false;
        this.recheckPending = false;
        if (!this.visible) {
            checkVisibility();
        }
    }

    /**
     * Detaches the helper; an already posted deferred hide is left to run.
     */
    private void stopTracking() {
        this.attached = false;
        if (this.delayedCheckPending) {
            return;
        }
        this.handler.removeCallbacks(this.delayedCheckTask);
        // With a recheck pending, hiding is deferred by 300 ms.
        if (this.recheckPending) {
            this.handler.postDelayed(this.delayedCheckTask, 300L);
            this.recheckPending = false;
            this.delayedCheckPending = true;
        } else if (this.visible) {
            this.visible = false;
            notifyCallback(false);
        }
    }

    void onVisibilityChanged(int visibility) {
        // With visibilityState 0 (no tracker or type 0) a hide clears the visible flag and a show
        // triggers a check; other types only toggle scroll listening.
        if (visibility != 0 || !this.view.isShown()) {
            stopScrollListening();
            if (this.visibilityState == 0 && this.visible) {
                this.visible = false;
                notifyCallback(false);
                return;
            }
            return;
        }
        startScrollListening();
        if (this.visibilityState == 0 && !this.visible) {
            checkVisibility();
        }
    }

    private void notifyCallback(boolean visible) {
        if (!canImpress()) {
            return;
        }
        // A hide cancels a report still waiting on the delay: with a 1000 ms delay, hiding at 600
        // ms means no report.
        this.handler.removeCallbacks(this.checkTask);
        // A show with a tracker stops here; reportImpression later notifies the callbacks.
        if (this.tracker != null && visible) {
            if (this.tracker.delay == 0) {
                reportImpression();
                return;
            } else {
                this.handler.postDelayed(this.checkTask, this.tracker.delay);
                return;
            }
        }
        if (!(this.tracker == null || this.tracker.callback == null)) {
            this.tracker.callback.onVisibilityChanged(visible);
        }
        if (this.callback == null) {
            return;
        }
        this.callback.onVisibilityChanged(visible);
    }

    /**
     * Notifies the tracker callback, then the listener with true on the first report only and
     * false afterwards, then the helper's own callback.
     */
    private void reportImpression() {
        if (this.tracker == null) {
            return;
        }
        if (this.tracker.callback != null) {
            this.tracker.callback.onVisibilityChanged(true);
        }
        if (this.tracker.listener != null) {
            this.tracker.listener.onVisibilityChanged(!this.tracker.impressed);
            this.tracker.impressed = true;
        }
        if (this.callback != null) {
            this.callback.onVisibilityChanged(true);
        }
        // With nothing left to notify and no timing to do, the tracker is disabled, which makes
        // canImpress false and stops later checks.
        if (!this.tracker.isValid() && this.tracker.listener == null && this.tracker.callback == null) {
            this.tracker.setEnabled(false);
            this.visible = false;
        }
    }

    void setTracker(ImpressionTracker impressionTracker) {
        // Before swapping, a visible state is closed on the old tracker so its callback and
        // recorded duration end there; visibility is then checked for the new one even when the
        // tracker is unchanged.
        if (this.tracker != impressionTracker) {
            if (this.visible) {
                if (!(this.tracker == null || this.tracker.callback == null)) {
                    this.tracker.callback.onVisibilityChanged(false);
                }
                this.callback.onVisibilityChanged(false);
                this.visible = false;
            }
            this.tracker = impressionTracker;
            this.visibilityState = impressionTracker != null ? impressionTracker.type : 0;
        }
        checkVisibility();
    }

    public void resumeTracking() {
        if (this.tracker != null) {
            this.tracker.setPaused(false);
        }
        // Unpauses first so canImpress allows the check.
        if (this.visibilityState == 0 || this.visibilityState == 2) {
            checkVisibility();
        }
    }

    public void pauseTracking() {
        // The hide is sent before pausing because notifyCallback skips everything once the tracker
        // is paused.
        if ((this.visibilityState == 0 || this.visibilityState == 2) && this.visible) {
            notifyCallback(false);
            this.visible = false;
        }
        if (this.tracker != null) {
            this.tracker.setPaused(true);
        }
    }

    public void markRecheckPending() {
        this.recheckPending = true;
    }

    public boolean isAttached() {
        return this.attached;
    }
}
