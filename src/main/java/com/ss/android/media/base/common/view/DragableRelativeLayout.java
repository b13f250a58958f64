/*
 * A RelativeLayout that lets a child whose layout params are marked dragable be pulled downward,
 * then either slides it down by its own height or back to the top. onInterceptTouchEvent records
 * the down point and takes over a gesture once it moves down past the touch slop, unless some view
 * under the down point can still scroll up. onTouchEvent then feeds every event to a
 * ViewDragHelper. The helper's callback limits which children move and how far, and on release
 * chooses close or restore and tells the listener. computeScroll keeps the settle animation
 * running until it ends.
 */
package com.ss.android.media.base.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import androidx.core.view.MotionEventCompat;
import androidx.core.view.ScrollingView;
import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;
import androidx.recyclerview.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.ss.android.media.R;

public class DragableRelativeLayout extends RelativeLayout {
    /**
     * Point of the last ACTION_DOWN, reset to 0 on up or cancel; onInterceptTouchEvent passes it
     * to canDragAt.
     */
    private float downY, downX;
    private ViewDragHelper dragHelper;
    private ViewConfiguration viewConfiguration;
    private OnDragEndListener dragEndListener;

    public DragableRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DragableRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        this.viewConfiguration = ViewConfiguration.get(context);
        this.dragHelper = ViewDragHelper.create(this, new DragCallback());
    }

    @Override
    public void computeScroll() {
        // continueSettling advances a slide started by smoothSlideViewTo; invalidating again
        // brings another computeScroll call until it returns false.
        if (dragHelper.continueSettling(true)) {
            postInvalidate();
        }
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // An exception from dispatching to the children is printed and dropped, and the event is
        // then reported as handled.
        try {
            return super.dispatchTouchEvent(ev);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return true;
    }
    

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercept = false;
        final int action = MotionEventCompat.getActionMasked(ev);
        float lastY = ev.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                downY = lastY;
                downX = ev.getX();
                // Lets the drag helper record where the pointer started, so it can capture a child
                // later in the gesture.
                dragHelper.shouldInterceptTouchEvent(ev);
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                downY = 0;
                downX = 0;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // Only downward travel counts, because diff is signed. With a touch slop of 8, a
                // down at y=100 and a move at y=109 give 9 > 8, so the gesture is intercepted; a
                // move upward never is.
                float diff = lastY - downY;
                if (diff > viewConfiguration.getScaledTouchSlop())
                    intercept = true;
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN: {
                dragHelper.shouldInterceptTouchEvent(ev);
                break;
            }
        }
        // Even past the slop, the gesture stays with the children when a view under the original
        // down point can still scroll up.
        return intercept && canDragAt(this, (int) downX, (int) downY);
    }

    /**
     * Check whether a Point in the coordinate of {@param view} is located in the view.
     * @param view The view in which the point is located.
     * @param x The X coord of the point.
     * @param y The Y coord of the point.
     * @return true if the point is in the view, false otherwise.
     */
    private static boolean isPointInView(View view, float x, float y) {
        // The point is in the view's own coordinates, so the right and bottom edges are excluded.
        return x >= 0 && x < view.getRight() - view.getLeft()
                && y >= 0 && y < view.getBottom() - view.getTop();
    }

    /**
     * Check whether a drag may start at the point located in the coordinate of {@param loc}.
     * @param loc The view in which the point is located.
     * @param x The X coord of the point.
     * @param y The Y coord of the point.
     * @return false if {@param loc} or any of its descendants at the point can still
     * scroll up, true otherwise.
     */
    private boolean canDragAt(View loc, int x, int y) {
        // A null view or a point outside it returns true at the end, so only views under the point
        // can block a drag.
        if (loc != null && isPointInView(loc, x, y)) {
            // a view at the pressed point that can still scroll up keeps the gesture
            if (ViewCompat.canScrollVertically(loc, -1)) {
                return false;
            }
            // Scrolling containers are judged only by the canScrollVertically check above, and
            // their children are not visited.
            if (loc instanceof ViewGroup && !(loc instanceof ScrollView) && !(loc instanceof AbsListView) && !(loc instanceof RecyclerView) && !(loc instanceof ScrollingView)) {
                ViewGroup vg = (ViewGroup) loc;
                boolean dragable = true;
                final int childCount = vg.getChildCount();
                for(int i = 0; i < childCount; i++) {
                    View child = vg.getChildAt(i);
                    // Moves the point into the child's coordinates. With x=50, scrollX=0 and a
                    // child left of 20, subLocX is 30.
                    int subLocX = x + vg.getScrollX() - child.getLeft();
                    int subLocY = y + vg.getScrollY() - child.getTop();
                    // After one child returns false, the && skips the recursive calls for the
                    // remaining children.
                    dragable = dragable && canDragAt(child, subLocX, subLocY);
                }
                return dragable;
            }
        }
        return true;
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event goes to the drag helper, and returning true keeps the rest of the gesture
        // coming here. onDragTouch fires for each event, not just once per drag.
        dragHelper.processTouchEvent(event);
        if(dragEndListener != null) {
            dragEndListener.onDragTouch();
        }
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops any slide still settling; exceptions from abort are ignored.
        try{dragHelper.abort();}catch (Throwable ignore){}
    }

    private class DragCallback extends ViewDragHelper.Callback {

        @Override
        public void onViewDragStateChanged(int state) {
            super.onViewDragStateChanged(state);
            // onDragStart fires each time the helper enters the dragging state.
            if(state == ViewDragHelper.STATE_DRAGGING && dragEndListener != null) {
                dragEndListener.onDragStart();
            }
        }
        
        @Override
        public boolean tryCaptureView(View view, int i) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            // Only children with DragableLayoutParams whose dragable flag is true can be captured;
            // touches on any other child start no drag.
            return params instanceof DragableLayoutParams && ((DragableLayoutParams) params).dragable;
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            // A nonzero range lets the helper treat the child as vertically draggable.
            return child.getHeight();
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            // The child cannot move above a top of 0, and there is no lower limit while dragging.
            return top < 0 ? 0 : top;
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            super.onViewReleased(releasedChild, xvel, yvel);
            // Closes on a downward fling faster than a fifth of the maximum fling velocity, or
            // when the child has moved down at least 20% of its height. With a height of 1000, a
            // top of 200 closes and a top of 199 slides back.
            if (yvel > viewConfiguration.getScaledMaximumFlingVelocity() / 5 || releasedChild.getTop() >= releasedChild.getHeight() * 0.2f) {
                // The child slides until its top equals its height. The listener is told at once,
                // before the slide finishes.
                dragHelper.smoothSlideViewTo(releasedChild, 0, releasedChild.getHeight());
                if(dragEndListener != null) {
                    dragEndListener.onDragClose();
                }
            } else {
                dragHelper.smoothSlideViewTo(releasedChild, 0, 0);
                if(dragEndListener != null) {
                    dragEndListener.onDragRestore();
                }
            }
            // Starts the computeScroll loop that drives the slide.
            postInvalidate();
        }
    }

    public void setOnDragEndListener(OnDragEndListener l) {
        this.dragEndListener = l;
    }

    /**
     * onDragClose and onDragRestore report the release decision, not the end of the slide.
     */
    public static interface OnDragEndListener {
        public void onDragStart();
        public void onDragRestore();
        public void onDragClose();
        public void onDragTouch();
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        // Default params leave dragable false, so children added without the attribute are never
        // captured.
        return new DragableLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public DragableLayoutParams generateLayoutParams(AttributeSet attrs) {
        return new DragableLayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new DragableLayoutParams(p);
    }

    public static class DragableLayoutParams extends RelativeLayout.LayoutParams {
        public boolean dragable;

        public DragableLayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
            TypedArray a = c.obtainStyledAttributes(attrs, R.styleable.DragableRelativeLayout);
            // Reads the per-child dragable attribute, which defaults to false.
            dragable = a.getBoolean(R.styleable.DragableRelativeLayout_dragable, false);
            a.recycle();
        }

        public DragableLayoutParams(int width, int height) {
            super(width, height);
        }

        public DragableLayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }
}
