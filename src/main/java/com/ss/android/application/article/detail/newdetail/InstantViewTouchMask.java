/*
 * Turns upward finger movement over this view into swipe events. The down records a starting
 * height. Each move reports a swipe to the ActionListener once the finger has climbed 50dp from
 * that point, then starts counting again, and the up resets it.
 */
package com.ss.android.application.article.detail.newdetail;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.ss.android.uilib.util.ViewUtils;

/**
 * Listens to its own touches; it consumes only the down event, so the moves that follow come to it.
 */
public class InstantViewTouchMask extends FrameLayout implements View.OnTouchListener {

    private float lastY = 0;

    private ActionListener actionListener;

    public interface ActionListener {
        public void onSwipeUp();
    }

    public InstantViewTouchMask(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public InstantViewTouchMask(Context context) {
        super(context);
        setup();
    }

    private void setup() {
        setOnTouchListener(this);
    }

    public void setActionListener(ActionListener listener) {
        this.actionListener = listener;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // report each upward swipe of 50dp
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                lastY = event.getY();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // Example: a finger rising 120dp in one gesture reports twice, near 50dp and near
                // 100dp. Downward moves never report.
                if ((lastY - event.getY() > (int) ViewUtils.dpToPx(getContext(), 50))) {
                    if (actionListener != null) {
                        actionListener.onSwipeUp();
                    }
                    lastY = event.getY();
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                lastY = 0;
                break;
            }
        }

        // Every other action returns false, so the listener sees the event but does not mark it as
        // handled.
        return event.getAction() == MotionEvent.ACTION_DOWN;
    }
}
