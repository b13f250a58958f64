/*
 * A FrameLayout that lets its drag_view child be dragged right to close, through a ViewDragHelper.
 * The helper's callback asks a LikeDragListener whether a drag is allowed and tells it once the
 * view has settled one full width to the right. The bg_view child fades as the view moves, and
 * dismissDragView runs the same slide without a gesture.
 */
package com.ss.android.application.article.detail.newdetail.commentdetail;

import android.content.Context;
import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ss.android.article.pagenewark.R;

/**
 * Custom frame layout for like list that allows drag-to-close behaviour and communicates
 * the dismiss event to its LikeDragListener.
 */
public class LikeListDragWrapper extends FrameLayout {

    /**
     * Listener for the like list drag event.
     */
    public interface LikeDragListener{
        /** Sanity check if the target can be dragged to dismiss. */
        boolean canDrag(View target);
        /** Called when the drag-to-close gesture is valid and the dialog is going to be dismissed.*/
        void onDragDismissed(View target);
    }
    private final LikeDragCallback dragCallback = new LikeDragCallback();
    private final ViewDragHelper dragHelper = ViewDragHelper.create(this, dragCallback);

    private LikeDragListener dragListener;
    private View bgView;

    public LikeListDragWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        if (child.getId() == R.id.bg_view){
            bgView = child;
        }
    }

    public void setOnDragListener(LikeDragListener listener){
        dragListener = listener;
    }

    /** Manually dismiss the drag view with a slide-out animation.*/
    public boolean dismissDragView(){
        final View target = findViewById(R.id.drag_view);
        if (target == null){
            return false;
        }

        final Runnable performDismiss = new Runnable() {
            @Override
            public void run() {
                // Called for its side effect of recording initialLeft; the returned value is
                // ignored.
                dragCallback.tryCaptureView(target, 0);
                // The slide ends one width to the right, the position that triggers
                // onDragDismissed when initialLeft matches the current left.
                dragHelper.smoothSlideViewTo(target, target.getLeft() + target.getWidth(), target.getTop());
                ViewCompat.postInvalidateOnAnimation(LikeListDragWrapper.this);
            }
        };

        // Layout not calculated yet, run it once the view has been measured
        if (target.getHeight() <= 0){
            post(new Runnable() {
                @Override
                public void run() {
                    performDismiss.run();
                }
            });
        } else {
            performDismiss.run();
        }
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Children keep their touches until the helper detects a drag on a capturable view.
        return dragHelper.shouldInterceptTouchEvent(ev) || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dragHelper.processTouchEvent(event);
        // Returning true keeps the rest of the gesture flowing to the helper.
        return true;
    }

    @Override
    public void computeScroll() {
        // Each call advances one frame of a smooth slide, and the view is invalidated again until
        // the slide ends.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private class LikeDragCallback extends ViewDragHelper.Callback{
        int initialLeft;
        @Override
        public boolean tryCaptureView(View view, int pointerId) {
            // Unlike the vertical version there is no per-gesture guard here; only the idle state
            // and the drag_view id are checked.
            if (dragHelper.getViewDragState() != ViewDragHelper.STATE_IDLE ||
                    view.getId() != R.id.drag_view){
                return false;
            }
            if (dragListener != null && !dragListener.canDrag(view)) {
                return  false;
            }

            // initialLeft is the resting position that clamping, fading and release all measure
            // from.
            initialLeft = view.getLeft();
            getParent().requestDisallowInterceptTouchEvent(true);
            return true;
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            // A non-zero range lets the helper start horizontal drags and scale its settle
            // duration.
            return child.getWidth();
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // The view cannot be dragged left of where it rests.
            if (left <= initialLeft) return initialLeft;
            return left;
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            if (bgView != null) {
                // Example: initialLeft 0, width 600, left 150 gives offset 0.25 and alpha 0.75.
                float offset = (float)left / (changedView.getWidth() - initialLeft);
                float alpha = 1 - offset;
                bgView.setAlpha(alpha);

                // The check sits inside the bgView test, so dismissal is only reported when a
                // bg_view child exists, and only while settling to exactly one width right.
                if (dragListener != null &&
                        dragHelper.getViewDragState() == ViewDragHelper.STATE_SETTLING &&
                        left == initialLeft + changedView.getWidth()){
                    dragListener.onDragDismissed(changedView);
                }
            }
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            final boolean shouldClose;

            if (xvel > 0) {
                // Swiping right, close.
                shouldClose = true;
            } else if (xvel < 0) {
                // Swiping left, always open
                shouldClose = false;
            } else if (releasedChild.getLeft() - initialLeft > releasedChild.getWidth() / 2) {
                // Past halfway, close.
                shouldClose = true;
            } else {
                // Not past halfway, open.
                shouldClose = false;
            }

            // Example: width 600, initialLeft 0, released at 350 with no velocity; 350 > 300, so
            // the view slides to 600 and closes.
            dragHelper.smoothSlideViewTo(releasedChild,
                    shouldClose ? initialLeft + releasedChild.getWidth() : initialLeft,
                    releasedChild.getTop());
            ViewCompat.postInvalidateOnAnimation(LikeListDragWrapper.this);
        }
    }
}
