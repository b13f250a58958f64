/*
 * A root layout that watches touches without blocking them and reports a tap to an optional
 * listener. A gesture counts as a tap when it ends with ACTION_UP within the long-press timeout of
 * the down and never strays more than touchSlop from the down point on either axis. The listener's
 * answer decides whether the tap is intercepted.
 */
package com.ss.android.application.article.detail.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.MotionEventCompat;

public class DetailRootView extends CoordinatorLayout {

    private final int touchSlop;
    private long lastDownTime;
    private float[] downPosition;
    private boolean moved;

    private InterceptClickListener interceptClickListener;

    public DetailRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // getActionMasked reads the masked action from the event, so the pointer index bits do not affect the
        // switch below.
        int action = MotionEventCompat.getActionMasked(ev);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                lastDownTime = System.currentTimeMillis();
                downPosition = new float[]{ev.getX(), ev.getY()};
                moved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Either axis is enough: with a slop of 8 px, a 10 px horizontal drift marks the
                // gesture as moved even when the vertical drift is 0.
                if (touchSlop < Math.abs(ev.getX() - downPosition[0])
                        || touchSlop < Math.abs(ev.getY() - downPosition[1])) {
                    moved = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                // The position is checked again at the up event because a finger can leave the
                // slop area and lift before any ACTION_MOVE is delivered.
                if (!moved && System.currentTimeMillis() - lastDownTime <= ViewConfiguration.getLongPressTimeout()
                        && touchSlop >= Math.abs(ev.getX() - downPosition[0])
                        && touchSlop >= Math.abs(ev.getY() - downPosition[1])) {
                    if (interceptClickListener != null) {
                        // Returning true intercepts the up event, so children get ACTION_CANCEL
                        // and do not see their own click.
                        return interceptClickListener.onClick(this);
                    }
                }
                break;
            default:
                // Any other action, such as a cancel or a second pointer, disqualifies the gesture
                // as a tap.
                moved = true;
                break;
        }

        // Returning false lets children handle every event that was not taken as a tap.
        return false;
    }

    public void setInterceptClickListener(InterceptClickListener interceptClickListener) {
        this.interceptClickListener = interceptClickListener;
    }

    public interface InterceptClickListener {
        boolean onClick(View v);
    }
}
