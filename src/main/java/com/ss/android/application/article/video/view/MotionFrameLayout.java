/*
 * A FrameLayout that lets an optional EdgeTouchHelper claim touch events before normal dispatch,
 * and catches exceptions thrown while dispatching. attachGestureHelper installs the helper.
 * dispatchTouchEvent offers each event to the helper unless a child has asked to block
 * interception or dragging is disabled. computeScroll lets the helper continue scrolling on each
 * draw pass.
 */
package com.ss.android.application.article.video.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.OverScroller;

import androidx.core.view.MotionEventCompat;

import com.bytedance.common.utility.ExceptionUtils;
import com.crashlytics.android.Crashlytics;
import com.ss.android.application.article.video.utils.EdgeTouchHelper;

public class MotionFrameLayout extends FrameLayout {
    private EdgeTouchHelper gestureHelper;
    private boolean disallowIntercept;
    private boolean disableDrag;

    public MotionFrameLayout(Context context) {
        super(context);
    }

    public MotionFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MotionFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void dispatchWindowVisibilityChanged(int visibility) {
        try {
            super.dispatchWindowVisibilityChanged(visibility);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // ViewGroup clears its own disallow flag at the start of each gesture without calling the
        // override below, so the mirrored field is reset here too.
        if (MotionEventCompat.getActionMasked(ev) == MotionEvent.ACTION_DOWN) {
            disallowIntercept = false;
        }
        if (!disallowIntercept && !disableDrag) {
            if (gestureHelper != null && gestureHelper.handleTouchEvent(ev)) {
                return true;
            }
        }
        try {
            return super.dispatchTouchEvent(ev);
        } catch (Throwable e) {
            ExceptionUtils.handleException(e);
        }
        return false;
    }
    @Override
    public void computeScroll() {
        super.computeScroll();
        if (gestureHelper != null) {
            gestureHelper.continueScroll();
        }
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        super.requestDisallowInterceptTouchEvent(disallowIntercept);
        // Recorded so dispatchTouchEvent skips the helper for the rest of the current gesture.
        this.disallowIntercept = disallowIntercept;
    }

    public void attachGestureHelper(EdgeTouchHelper.ScrollCallback callback, OverScroller scroller) {
        // The helper is created once. Later calls only replace its callback, and the scroller they
        // pass is not used.
        if (gestureHelper == null) {
            gestureHelper = new EdgeTouchHelper(getContext(), this, scroller, new EdgeTouchHelper.TouchListener() {
                @Override
                public boolean dispatchTouch(MotionEvent event) {
                    // Calls FrameLayout's dispatch directly, bypassing the override above, so
                    // events the helper forwards are not offered to the helper again.
                    return MotionFrameLayout.super.dispatchTouchEvent(event);
                }
            });
        }
        gestureHelper.setCallback(callback);
    }

    public void setDisableDrag(boolean disableDrag) {
        this.disableDrag = disableDrag;
    }
}
