/*
 * Detects a tap anywhere over the detail page and lets a listener decide whether to take it.
 * onInterceptTouchEvent mostly just watches: the down records time and position, and moves past
 * touch slop mark the gesture as moved. On the up, the listener is asked only if the gesture still
 * counts as a click, and its answer is the only case in which this view intercepts.
 */
package com.ss.android.application.article.detail.newdetail;

import android.content.Context;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.MotionEventCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * root view of detail page, lets a listener intercept clicks
 */
public class DetailRootView extends CoordinatorLayout {

    public interface InterceptClickListener {
        boolean onClick(View v);
    }

    // we use touch-slop to tell a click from a move
    private final int touchSlop;

    private boolean moved;

    private float[] downPosition;

    private long downTime;

    /**
     * While this is null, taps are never intercepted.
     */
    private InterceptClickListener interceptClickListener;

    public DetailRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setInterceptClickListener(InterceptClickListener interceptClickListener) {
        this.interceptClickListener = interceptClickListener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        switch (MotionEventCompat.getActionMasked(ev)) {
            case MotionEvent.ACTION_DOWN:
                downTime = System.currentTimeMillis();
                downPosition = new float[] { ev.getX(), ev.getY() };
                moved = false;
                // we only record event, we don't intercept any event here
                break;
            case MotionEvent.ACTION_MOVE:
                // Example: with a slop of 8px, a 9px move along either axis marks the gesture as
                // moved, even if the finger returns before lifting.
                if(touchSlop < Math.abs(ev.getX() - downPosition[0]) || touchSlop < Math.abs(ev.getY() - downPosition[1])){
                    // not a valid click event
                    moved = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                boolean intercept = false;
                // A click needs no earlier move, an up within the long-press timeout, and an up
                // point within slop of the down point on both axes.
                if(!moved && System.currentTimeMillis() - downTime <= ViewConfiguration.getLongPressTimeout()
                        && touchSlop >= Math.abs(ev.getX() - downPosition[0]) && touchSlop >= Math.abs(ev.getY() - downPosition[1])
                        && null != interceptClickListener){
                    // click handle
                    intercept = interceptClickListener.onClick(this);
                }

                return intercept;
            default:
                // Any other action, such as a second pointer or a cancel, rules the current
                // gesture out as a click.
                moved = true;
                break;
        }

        // no click to intercept
        return false;
    }

}
