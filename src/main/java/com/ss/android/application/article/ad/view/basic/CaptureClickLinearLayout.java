/*
 * A linear layout that lets a TouchDetector watch touches on their way to children. It registers
 * no excluded views, so any short tap inside fires the listener.
 */
package com.ss.android.application.article.ad.view.basic;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class CaptureClickLinearLayout extends LinearLayout {
    private TouchDetector touchDetector;

    public CaptureClickLinearLayout(Context context) {
        super(context);
        touchDetector = new TouchDetector(context);
    }

    public CaptureClickLinearLayout(Context context,
        AttributeSet attrs) {
        super(context, attrs);
        touchDetector = new TouchDetector(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        touchDetector.handleTouchEvent(event);
        // Only events passing through interception reach the detector, so a gesture this layout
        // handles itself after the DOWN is not seen.
        return super.onInterceptTouchEvent(event);
    }

    public void setOnViewClickListener(TouchDetector.OnDetectedClickListener listener) {
        touchDetector.setListener(listener);
    }
}
