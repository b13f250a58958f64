/*
 * Attaches an ImpressionHelper to a RelativeLayout, passing each view lifecycle and visibility
 * event to it after the superclass call. The ImpressionView methods are routed to the helper so
 * the manager can bind trackers and pause or recheck tracking.
 */
package com.bytedance.article.common.impression;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class ImpressionRelativeLayout extends RelativeLayout implements ImpressionView {
    private ImpressionHelper impressionHelper;

    public ImpressionRelativeLayout(Context context) {
        super(context);
        initImpressionHelper();
    }

    public ImpressionRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initImpressionHelper();
    }

    public ImpressionRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initImpressionHelper();
    }

    private void initImpressionHelper() {
        impressionHelper = new ImpressionHelper(this);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        impressionHelper.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Listening to view-tree scroll changes begins here, each scroll rerunning the visibility
        // test.
        impressionHelper.onAttached();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // A marked recheck delays the resulting hide by 300 ms; without one a visible view is
        // hidden immediately.
        impressionHelper.onDetached();
    }

    @Override
    public void onStartTemporaryDetach() {
        super.onStartTemporaryDetach();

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

        // Changes of this view or an ancestor arrive here; only a type 0 tracker, or none, is
        // hidden by them.
        impressionHelper.onVisibilityChanged(visibility);
    }

    @Override
    public void bindTracker(ImpressionTracker tracker) {
        impressionHelper.setTracker(tracker);
    }

    @Override
    public void detachImpression() {
        // Unpauses the tracker and rechecks visibility for type 0 or 2.
        impressionHelper.resumeTracking();
    }

    @Override
    public void pauseImpression() {
        // Notifies the hide before pausing, since a paused tracker would block the notification.
        impressionHelper.pauseTracking();
    }

    @Override
    public void resumeImpression() {
        impressionHelper.markRecheckPending();
    }

    @Override
    public boolean isImpressionActive() {
        return impressionHelper.isAttached();
    }
}
