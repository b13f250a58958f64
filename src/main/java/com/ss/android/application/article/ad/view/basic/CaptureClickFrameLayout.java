/*
 * A frame layout that feeds each touch it sees to a TouchDetector, so a short tap outside the
 * registered views raises the view-click listener while children still get their own events.
 */
package com.ss.android.application.article.ad.view.basic;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class CaptureClickFrameLayout extends FrameLayout {
    private TouchDetector touchDetector;

    public CaptureClickFrameLayout(Context context) {
        super(context);
        touchDetector = new TouchDetector(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        touchDetector.handleTouchEvent(event);
        // Returning false keeps the gesture with the children; the detector only observes.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // This catches events that come to this layout itself rather than through a child; a DOWN
        // seen on both paths just records the same point twice.
        touchDetector.handleTouchEvent(event);
        return super.onTouchEvent(event);
    }

    public void setOnViewClickListener(TouchDetector.OnDetectedClickListener listener) {
        touchDetector.setListener(listener);
    }

    public void addClickableView(View view) {
        touchDetector.addClickableView(view);
    }
}
