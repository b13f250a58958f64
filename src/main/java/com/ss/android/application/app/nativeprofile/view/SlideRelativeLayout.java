/*
 * A RelativeLayout that consumes touch moves that are mostly vertical. Other moves go to the
 * normal RelativeLayout handling.
 */
package com.ss.android.application.app.nativeprofile.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class SlideRelativeLayout extends RelativeLayout {

    public SlideRelativeLayout(Context context) {
        super(context);
    }

    public SlideRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlideRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Updated on every move, so each comparison uses only the step since the previous event.
     */
    float downX = 0;
    float downY = 0;
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        final int act = ev.getAction() & MotionEvent.ACTION_MASK;

        switch (act) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                // Returning true on down keeps the rest of the gesture coming to this view.
                return true;

            case MotionEvent.ACTION_MOVE:
                final float x, y, yDiff, xDiff;
                x = ev.getX();
                y = ev.getY();
                xDiff = Math.abs(downX - x);
                yDiff = Math.abs(downY - y);

                downX = ev.getX();
                downY = ev.getY();

                // Example: xDiff 5 and yDiff 10 give a ratio of 2, so the move is consumed. xDiff
                // 10 and yDiff 5 fall through to super. A move with xDiff 0 is always consumed.
                if (xDiff != 0 && !(yDiff / xDiff > 1)) {
                } else {
                    return true;
                }
                break;

            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

}
