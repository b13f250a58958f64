/*
 * A FrameLayout that lets its child with id drag_view slide right to dismiss, using
 * ViewDragHelper. The drag is captured only when the listener agrees. The drag view cannot move
 * left of where the drag began. The child with id bg_view fades as the drag view moves right. On
 * release, or when openDragView is called, the view settles either back at its start or one full
 * width to the right, and reaching the right end while settling reports a dismissal to the
 * listener.
 */
package com.ss.android.application.article.comment.likelist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

import com.alvabex.buzzvideo.R;

public class LikeListDragWrapper extends FrameLayout {
    /**
     * canStartDrag is asked each time a capture is attempted. onDragDismissed fires when a settle
     * animation ends one view width to the right of the start.
     */
    public interface DragListener {
        boolean canStartDrag(View v);
        void onDragDismissed(View v);
    }
    private final DragCallback dragCallback = new DragCallback();
    /**
     * This field must stay below dragCallback, because fields are initialized in textual order and
     * the helper would otherwise receive null.
     */
    private final ViewDragHelper dragHelper = ViewDragHelper.create(this, dragCallback);
    private DragListener dragListener;
    private View backgroundView;

    public LikeListDragWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);

        if( child.getId() == R.id.bg_view) {
            backgroundView = child;
        }
    }

    public void setOnDragListener(DragListener listener) {
        dragListener = listener;
    }

    /**
     * Slides the drag view off to the right as if it had been flung. The method returns false only
     * when there is no drag_view, and true even when the slide is deferred.
     */
    public boolean openDragView() {
        final View dragView = findViewById(R.id.drag_view);
        if(dragView == null) {
            return false;
        }
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Calling tryCaptureView directly records initialLeft and stops the parent from
                // intercepting. Its return value is not checked, so the slide runs even if the
                // listener refuses the drag.
                dragCallback.tryCaptureView(dragView, 0);
                dragHelper.smoothSlideViewTo(dragView,
                        dragView.getLeft() + dragView.getWidth(), dragView.getTop());
                ViewCompat.postInvalidateOnAnimation(LikeListDragWrapper.this);
            }
        };
        if(dragView.getHeight() <= 0) {
            // not laid out yet: run once the pending layout pass is done
            post(new Runnable() {
                @Override
                public void run() {
                    runnable.run();
                }
            });
        } else {
            runnable.run();
        }

        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The helper claims the gesture once horizontal movement passes touch slop and
        // tryCaptureView accepts the touched child.
        return dragHelper.shouldInterceptTouchEvent(ev) || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true keeps the rest of the gesture coming here, so the helper can keep
        // tracking the drag.
        dragHelper.processTouchEvent(event);
        return true;
    }

    @Override
    public void computeScroll() {
        // Advances the settle animation one frame at a time. Passing true defers the idle-state
        // change, so the final position callback still sees STATE_SETTLING.
        if(dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {
        /**
         * The drag view's left edge when it was captured. It is both the resting position and the
         * lower limit of the drag.
         */
        int initialLeft;
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // No new capture is accepted while a drag or a settle is in progress.
            if(dragHelper.getViewDragState() != ViewDragHelper.STATE_IDLE) return false;
            if( child.getId() == R.id.drag_view &&
                    (dragListener == null || dragListener.canStartDrag(child))) {
                initialLeft = child.getLeft();
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            } else {
                return false;
            }
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            // A non-zero range lets the helper treat horizontal movement as a drag.
            return child.getWidth();
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            if(left <= initialLeft) {
                return initialLeft;
            }
            return left;
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            if( backgroundView == null) {
                return;
            }
            // For example, with initialLeft 0 and a width of 1080, a left of 540 gives alpha 0.5
            // and a left of 1080 gives 0.
            float range = changedView.getWidth() - initialLeft;
            float alpha = 1 - (left / range);
            backgroundView.setAlpha(alpha);
            // A dismissal is reported only while settling and only at exactly one width past the
            // start, so moving the view that far by finger does not dismiss it until it is
            // released.
            if(dragListener != null && dragHelper.getViewDragState() == ViewDragHelper.STATE_SETTLING
                    && left == initialLeft + changedView.getWidth()) {
                dragListener.onDragDismissed(changedView);
            }
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            boolean dismiss;
            // A rightward fling dismisses and a leftward fling returns the view. With no velocity,
            // the view dismisses only when it is past half its width. For example, a width of 1080
            // gives a half of 540, so an offset of 600 dismisses.
            if( xvel > 0 ) {
                dismiss = true;
            } else if( xvel < 0 ) {
                dismiss = false;
            } else {
                int offset = releasedChild.getLeft() - initialLeft;
                int halfWidth = releasedChild.getWidth() / 2;
                dismiss = offset > halfWidth;
            }
            int resultLeft = dismiss? initialLeft + releasedChild.getWidth() : initialLeft;
            dragHelper.smoothSlideViewTo(releasedChild, resultLeft ,releasedChild.getTop());
            ViewCompat.postInvalidateOnAnimation(LikeListDragWrapper.this);
        }
    }
}
