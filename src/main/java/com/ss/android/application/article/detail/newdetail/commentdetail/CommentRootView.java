/*
 * A RelativeLayout that lets its comment_drag_view child be dragged downward to close. A
 * ViewDragHelper does the work; its callback asks a CommentDragListener for permission and tells
 * it when the view has settled one full height below where it started. Before any drag handling,
 * onInterceptTouchEvent gives an optional touch listener first claim. It also recognises a tap,
 * meaning down then up within touch slop with no other action between, and passes it to an
 * InterceptClickListener. The bg_view child fades as the view is dragged, and dismissDragView runs
 * the same slide without a gesture.
 */
package com.ss.android.application.article.detail.newdetail.commentdetail;

import android.content.Context;
import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

import com.ss.android.article.pagenewark.R;

/**
 * Custom root view group for comment detail which allows drag-to-close behaviour
 * and communicates the dismiss event to its CommentDragListener.
 */
public class CommentRootView extends RelativeLayout {
    public interface CommentDragListener{
        /** Whether the given target is a valid drag view. This is called when #tryCaptureView.*/
        boolean canDrag(View target);
        /** Called when the drag-to-close gesture is valid and the dialog is going to be dismissed.*/
        void onDragDismissed(View target);
    }

    public interface InterceptClickListener{
        boolean onClick(View target);
    }

    private final CommentDragCallback dragCallback = new CommentDragCallback();
    private final ViewDragHelper dragHelper = ViewDragHelper.create(this, dragCallback);
    /**
     * The device's scaled slop in pixels, the movement that separates a tap from a move.
     */
    private final int touchSlop;

    private CommentDragListener dragListener;
    private InterceptClickListener interceptClickListener;
    private OnTouchListener interceptTouchListener;
    private long lastTouchTime;
    /**
     * Set on every ACTION_DOWN; read by the UP and MOVE branches of the same gesture.
     */
    private float[] downPosition;
    private boolean touchMoved;

    public CommentRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnDragListener(CommentDragListener listener){
        dragListener = listener;
    }

    /** Manually dismiss the drag view with a slide-out animation.*/
    public boolean dismissDragView(){
        final View target = findViewById(R.id.comment_drag_view);
        if (target == null){
            return false;
        }

        final Runnable performDismiss = new Runnable() {
            @Override
            public void run() {
                // Called for its side effects: it records initialTop and sets captureStarted. Its
                // return value is ignored, so the slide below runs either way.
                dragCallback.tryCaptureView(target, 0);
                // A slide of one full height ends at initialTop + height when capture recorded the
                // current top, which is where onViewPositionChanged reports dismissal.
                dragHelper.smoothSlideViewTo(target, target.getLeft(), target.getTop() + target.getHeight());
                ViewCompat.postInvalidateOnAnimation(CommentRootView.this);
            }
        };

        // Manual dismiss may arrive before layout, so post it to run once the view has been measured.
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
        // A touch listener that claims the event takes the whole event before tap and drag
        // tracking.
        if (interceptTouchListener != null && interceptTouchListener.onTouch(this, ev)){
            return true;
        }

        switch (ev.getActionMasked()){
            case MotionEvent.ACTION_DOWN:
                // Cleared on every new gesture, so tryCaptureView gets one capture attempt per
                // gesture.
                dragCallback.captureStarted = false;
                lastTouchTime = System.currentTimeMillis();
                downPosition = new float[]{ev.getX(), ev.getY()};
                touchMoved = false;
                break;

            case MotionEvent.ACTION_UP:
                // Example: with slop 8, a down at (100,200) and an up at (105,203), with no move
                // past slop, counts as a tap. The click listener's return value then decides
                // interception.
                if (!touchMoved &&
                        touchSlop >= Math.abs(ev.getX() - downPosition[0]) &&
                        touchSlop >= Math.abs(ev.getY() - downPosition[1])) {
                    if (interceptClickListener != null) {
                        return interceptClickListener.onClick(this);
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchSlop < Math.abs(ev.getX() - downPosition[0]) ||
                        touchSlop < Math.abs(ev.getY() - downPosition[1])) {
                    touchMoved = true;
                }
                break;
            default:
                // Any other action, such as a second pointer or a cancel, rules out a tap.
                touchMoved = true;
                break;
        }
        // The helper intercepts once a drag on a capturable view begins; until then children
        // receive the touches.
        return dragHelper.shouldInterceptTouchEvent(ev) || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dragHelper.processTouchEvent(event);
        // Returning true keeps the remaining events of the gesture flowing to the helper.
        return true;
    }

    @Override
    public void computeScroll() {
        // continueSettling advances one frame of smoothSlideViewTo; the view is invalidated again
        // until the slide ends.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    public void setInterceptClickListener(InterceptClickListener interceptClickListener) {
        this.interceptClickListener = interceptClickListener;
    }

    public void setOnInterceptTouchListener(OnTouchListener onInterceptTouchListener) {
        this.interceptTouchListener = onInterceptTouchListener;
    }

    private class CommentDragCallback extends ViewDragHelper.Callback{
        int initialTop;
        boolean captureStarted;

        @Override
        public boolean tryCaptureView(View view, int pointerId) {
            // Avoid capturing multiple views.
            if (captureStarted) return false;
            else captureStarted = true;

            // captureStarted is set before these checks, so a refused attempt also blocks any
            // retry until the next ACTION_DOWN.
            if (dragHelper.getViewDragState() != ViewDragHelper.STATE_IDLE ||
                view.getId() != R.id.comment_drag_view){
                return false;
            }

            if (dragListener != null && !dragListener.canDrag(view)) {
                return false;
            }

            // Keep the parent from intercepting the drag.
            getParent().requestDisallowInterceptTouchEvent(true);
            // initialTop is the resting position that clamping, release, fading and the dismissal
            // test all measure from.
            initialTop = view.getTop();
            return true;
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            // A non-zero range lets the helper start vertical drags and scale its settle duration.
            return getHeight() - getPaddingTop();
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            final boolean shouldOpen;

            if (yvel > 0) {
                // Swiping down, close.
                shouldOpen = false;
            } else if (yvel < 0) {
                // Swiping up, always open
                shouldOpen = true;
            } else if (releasedChild.getTop() - initialTop <= releasedChild.getHeight() / 2) {
                // Not past halfway, open.
                shouldOpen = true;
            } else {
                // Past halfway, close.
                shouldOpen = false;
            }

            // Example: initialTop 0, height 800, released at top 300 with no velocity; 300 <= 400,
            // so the view slides back to 0.
            dragHelper.smoothSlideViewTo(releasedChild, releasedChild.getLeft(), shouldOpen ?
                    initialTop : initialTop + releasedChild.getHeight());
            ViewCompat.postInvalidateOnAnimation(CommentRootView.this);
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            // Clamping stops the view from being dragged above its resting position.
            if (top < initialTop){
                top = initialTop;
            }
            return top;
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            View bgView = findViewById(R.id.bg_view);
            if (bgView != null) {
                // Example: height 800, moved 200 below initialTop gives alpha 1 - 0.25 = 0.75.
                bgView.setAlpha(1 - (float)(changedView.getTop() - initialTop) / changedView.getHeight());
            }

            // Dismissal is reported only while settling, after a release or dismissDragView, and
            // only when exactly one height below initialTop; a finger drag to that spot does not
            // count.
            if (dragHelper.getViewDragState() == ViewDragHelper.STATE_SETTLING
                    && top == initialTop + changedView.getHeight() && dragListener != null){
                dragListener.onDragDismissed(changedView);
            }
        }
    }
}
