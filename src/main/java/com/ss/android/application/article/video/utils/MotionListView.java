/*
 * ListView that routes touch events through an EdgeTouchHelper before its own handling and drives
 * the helper's settle animation from computeScroll. An invisible list refuses every touch event.
 */
package com.ss.android.application.article.video.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

public class MotionListView extends ListView {

    private EdgeTouchHelper touchHelper;

    public MotionListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        // Reaching the list's over-scroll edge resets the helper's direction so the next move can
        // be captured.
        if (touchHelper != null) {
            touchHelper.toggleDirection();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (getVisibility() != View.VISIBLE) {
            return false;
        }

        // if the helper consumes the event, the list itself does not get it
        if (touchHelper != null && touchHelper.handleTouchEvent(ev)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void computeScroll() {
        // Runs on each scroll computation frame, which steps the settle animation that fling and
        // continueScroll keep requesting through postInvalidateOnAnimation.
        super.computeScroll();
        if (touchHelper != null) {
            touchHelper.continueScroll();
        }
    }

    public void setReTakeOverTouchEventEdgeType(int edgeType) {
        if (touchHelper != null) {
            touchHelper.setEdgeType(edgeType);
        }
    }
}
