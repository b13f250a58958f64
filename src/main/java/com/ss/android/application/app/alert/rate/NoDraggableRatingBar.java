/*
 * Lets the rating bar change only on a tap. The down position is recorded, and only an up or
 * cancel that lands within the system touch slop of it on both axes reaches the base class; every
 * other event is consumed here.
 */
package com.ss.android.application.app.alert.rate;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.appcompat.widget.AppCompatRatingBar;

/**
 * Rating bar that only reacts to taps, not to drags.
 */
public class NoDraggableRatingBar extends AppCompatRatingBar {

    private final float[] downPosition = new float[2];
    private final float touchSlop;

    public NoDraggableRatingBar(Context context, AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Scaled touch slop in pixels. Example: with a slop of 16, a down at x 100 and an up at x
        // 110 is passed on, while an up at x 120 is not.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int actionMasked = event.getActionMasked();
        switch (actionMasked) {
            case MotionEvent.ACTION_DOWN:
                downPosition[0] = event.getX();
                downPosition[1] = event.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // only a touch that stayed within the slop is passed on as a tap
                if (touchSlop > Math.abs(event.getX() - downPosition[0])
                        && touchSlop > Math.abs(event.getY() - downPosition[1])) {
                    return super.onTouchEvent(event);
                }
            default:
                break;
        }
        return true;

    }
}
