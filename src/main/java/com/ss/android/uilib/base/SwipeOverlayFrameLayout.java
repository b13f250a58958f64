/*
 * Reports horizontal flings over its content to an OnSwipeListener while still passing touches to
 * its children. dispatchTouchEvent feeds each event to a GestureDetector whose only override,
 * onFling, goes to handleFling. When a swipe is consumed, the children get a cancel and the event
 * stops at this layout. A child's requestDisallowInterceptTouchEvent can also suppress detection
 * for the rest of a gesture, but only after setDisllowInterceptEnabled(true) has been called.
 */
package com.ss.android.uilib.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.ss.android.uilib.util.ViewUtils;

public class SwipeOverlayFrameLayout extends FrameLayout {
    private float maxVerticalDrift;
    private float minSwipeDistance;
    private GestureDetector gestureDetector;
    private OnSwipeListener swipeListener;

    private boolean swipeEnabled = true;
    private boolean disallowInterceptEnabled = false;
    private boolean disallowInterceptRequested = false;

    public SwipeOverlayFrameLayout(Context context) {
        super(context);
        setupGestures(context);
    }

    public SwipeOverlayFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupGestures(context);
    }

    public SwipeOverlayFrameLayout(Context context, AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupGestures(context);
    }

    void setupGestures(Context context) {
        GestureDetector.OnGestureListener swipeGestureListener = new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                    float velocityY) {
                return handleFling(e1, e2, velocityX, velocityY);
            }
        };

        // Set up constants based on device density
        maxVerticalDrift = ViewUtils.dpToPx(context, 45);
        minSwipeDistance = ViewUtils.dpToPx(context, 65);

        gestureDetector = new GestureDetector(context, swipeGestureListener);
        // Double-tap and long-press detection are turned off so neither can delay or consume
        // events.
        gestureDetector.setOnDoubleTapListener(null);
        gestureDetector.setIsLongpressEnabled(false);
    }

    boolean handleFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        boolean result = false;
        if (swipeListener == null) {
            return false;
        }

        // A fling is rejected if the finger drifted more than 45dp vertically, or if the vertical
        // speed or distance is at least as large as the horizontal one.
        final float verticalDrift = Math.abs(e2.getY() - e1.getY());
        if (verticalDrift > maxVerticalDrift) {
            return false;
        }

        final float absVelocityX = Math.abs(velocityX);
        final float absVelocityY = Math.abs(velocityY);
        final float absDeltaX = Math.abs(e2.getX() - e1.getX());
        final float absDeltaY = Math.abs(e2.getY() - e1.getY());

        if (absVelocityY >= absVelocityX || absDeltaY >= absDeltaX) {
            return false;
        }
        // Check for REALLY wide swipes only
        if (absDeltaX > minSwipeDistance) {
            if (velocityX > 0) {
                result = swipeListener.onSwipeRight();
            } else if (velocityX < 0) {
                result = swipeListener.onSwipeLeft();
            }
        }

        return result;
    }

    public void setOnSwipeListener(OnSwipeListener listener) {
        swipeListener = listener;
    }


    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        super.requestDisallowInterceptTouchEvent(disallowIntercept);
        // Recorded so dispatchTouchEvent can skip detection; it is reset on each ACTION_DOWN
        // because a new gesture starts without that request.
        disallowInterceptRequested = disallowIntercept;
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        try {

            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                disallowInterceptRequested = false;
            }

            boolean disallow = disallowInterceptRequested && disallowInterceptEnabled;
            if (swipeEnabled && gestureDetector != null && !disallow) { // 如果子View拦截了事件则不再发送左右滑动事件
                if (gestureDetector.onTouchEvent(ev)) {
                    // The event's action is overwritten in place so the children drop the gesture
                    // they were tracking, and true tells the parent the event was consumed.
                    ev.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(ev);
                    return true; // Lateral fling detected!
                }
            }
            return super.dispatchTouchEvent(ev);
        } catch (Exception e) {
            // 分发过程中出现异常时直接消费事件
            return true;
        }
    }

    public void setSwipeEnabled(boolean enabled) {
        swipeEnabled = enabled;
    }

    public void setDisllowInterceptEnabled(boolean enabled) {
        disallowInterceptEnabled = enabled;
    }

    /**
     * The swipe listener API
     */
    public interface OnSwipeListener {

        /**
         * Called when the user swipes to the left
         *
         * @return true to indicate that the event should be consumed and not passed further
         */
        boolean onSwipeLeft();

        /**
         * Called when the user swipes to the right
         *
         * @return true to indicate that the event should be consumed and not passed further
         */
        boolean onSwipeRight();
    }
}
