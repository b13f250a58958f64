/*
 * A relative layout that lets a TouchDetector observe touches through interception and never
 * intercepts, so children keep their events; with no views registered, any short tap inside fires
 * the listener.
 */
package com.ss.android.application.article.ad.view.basic;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class CaptureClickRelativeLayout extends RelativeLayout {
    private TouchDetector touchDetector;

    public CaptureClickRelativeLayout(Context context) {
        super(context);
        touchDetector = new TouchDetector(context);
    }

    public CaptureClickRelativeLayout(Context context,
        AttributeSet attrs) {
        super(context, attrs);
        touchDetector = new TouchDetector(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        touchDetector.handleTouchEvent(event);
        // Events this layout later handles itself skip interception, so the detector does not see
        // them.
        return false;
    }

    public void setOnViewClickListener(TouchDetector.OnDetectedClickListener listener) {
        touchDetector.setListener(listener);
    }
}
