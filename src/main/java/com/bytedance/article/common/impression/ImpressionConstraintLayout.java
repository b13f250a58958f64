/*
 * Adds impression tracking to a ConstraintLayout by passing its size, attach, detach,
 * temporary-detach and visibility callbacks to an ImpressionHelper after the superclass has
 * handled each one. The ImpressionView calls from the manager map onto helper methods, so all
 * tracking state lives in the helper.
 */
package com.bytedance.article.common.impression;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

public class ImpressionConstraintLayout extends ConstraintLayout implements ImpressionView {
    /**
     * Created at field initialisation, which runs after the super constructor; a visibility change
     * that constructor dispatches finds it still null.
     */
    private ImpressionHelper impressionHelper = new ImpressionHelper(this);

    public ImpressionConstraintLayout(Context context) {
        super(context);
    }

    public ImpressionConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImpressionConstraintLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Refreshes the helper's screen bounds from the display metrics; the new sizes passed in
        // are not used.
        impressionHelper.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Starts scroll listening and marks the helper attached, then checks visibility if the
        // view is not yet counted as visible.
        impressionHelper.onAttached();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Hides a visible view right away unless a recheck was marked, in which case the hide
        // waits 300 ms.
        impressionHelper.onDetached();
    }

    @Override
    public void onStartTemporaryDetach() {
        super.onStartTemporaryDetach();

        // Treated exactly like a full detach.
        impressionHelper.onTemporaryDetach();
    }

    @Override
    public void onFinishTemporaryDetach() {
        super.onFinishTemporaryDetach();

        impressionHelper.onTemporaryDetachFinished();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        if (impressionHelper != null) {
            impressionHelper.onVisibilityChanged(visibility);
        }
    }

    @Override
    public void bindTracker(ImpressionTracker tracker) {
        impressionHelper.setTracker(tracker);
    }

    @Override
    public void detachImpression() {
        // Unpauses the tracker and, for type 0 or 2, rechecks visibility.
        impressionHelper.resumeTracking();
    }

    @Override
    public void pauseImpression() {
        impressionHelper.pauseTracking();
    }

    @Override
    public void resumeImpression() {
        // Only marks a recheck; the next detach then defers its hide by 300 ms, and a reattach
        // within that time cancels it.
        impressionHelper.markRecheckPending();
    }

    @Override
    public boolean isImpressionActive() {
        return impressionHelper.isAttached();
    }
}
