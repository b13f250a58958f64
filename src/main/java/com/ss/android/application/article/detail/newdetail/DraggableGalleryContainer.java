/*
 * Lets the user drag one child, chosen by setContentViewId, up or down, then either snaps it back
 * or sends it off the container. Touches go to a ViewDragHelper, whose DragCallback captures only
 * the content view, tracks a settle state, and on release picks a target by speed or distance.
 * computeScroll drives the settle animation, and as the view moves, applyDragOffset fades the
 * other children and informs the listener. Set the ids before a drag starts, since capture and
 * fading compare against them.
 */
package com.ss.android.application.article.detail.newdetail;

import android.content.Context;
import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.ss.android.fantasy.R;

/**
 * A container whose content view can be dragged vertically; the other children fade
 * while dragging, and the content view is dismissed when dragged far or fast enough
 */
public class DraggableGalleryContainer extends RelativeLayout {

    // listen to drag out of screen actions
    public interface DragListener {
        /**
         * when view restored to original position, give callbacks
         */
        void onDragRestored();

        /**
         * when dragged out of the screen
         */
        void onDragDismissed();

        void onDragProgress(float progress);
    }

    /**
     * A sensitivity of 0.5f doubles the helper's touch slop, so a drag starts later than with the
     * system default.
     */
    private final ViewDragHelper dragHelper = ViewDragHelper.create(this, 0.5f, new DragCallback());

    // id of the draggable view
    private int contentViewId;

    private int bgViewId;

    /**
     * Set at each capture to minus and plus the child height, the dismissal targets. Both are 0
     * before the first capture.
     */
    private int upperBound;

    private int lowerBound;

    private DragListener dragListener;

    public DraggableGalleryContainer(Context context) {
        super(context);
    }

    public DraggableGalleryContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DraggableGalleryContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public DraggableGalleryContainer(Context context, AttributeSet attrs, int defStyle, int styleRes) {
        super(context, attrs, defStyle, styleRes);
    }

    public void setContentViewId(int contentViewId) {
        this.contentViewId = contentViewId;
    }

    public void setBgViewId(int bgViewId) {
        this.bgViewId = bgViewId;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dragHelper.processTouchEvent(event);
        // Returning true keeps the rest of the gesture coming here, so the helper sees every move
        // and the final up.
        return true;
    }

    @Override
    public void computeScroll() {
        // Each settle step moves the view and so triggers onViewPositionChanged.
        if(dragHelper.continueSettling(true)){
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private void applyDragOffset(int currentY) {
        // Progress is the offset as a fraction of the container height. Example: height 1600 and
        // offset 50 give progress 0.03125, other children alpha 0.5 and background alpha 0.9375.
        // Other children vanish at one sixteenth of the height, the background at half. The
        // listener receives the other children's alpha, not the raw progress.
        float dragProgress = Math.abs((float)currentY / getHeight());
        float alpha = 1 - dragProgress * 16;
        if (alpha < 0) alpha = 0;
        float bgAlpha = 1 - dragProgress * 2;
        if (bgAlpha < 0) bgAlpha = 0;
        for(int i = 0; i < getChildCount(); i++){
            View child = getChildAt(i);
            // the dragged view keeps its alpha
            if(child.getId() == contentViewId) {
                continue;
            }

            if (child.getId() == bgViewId)
            {
                child.setAlpha(bgAlpha);

                continue;
            }
            child.setAlpha(alpha);
        }

        if (dragListener != null) {
            dragListener.onDragProgress(alpha);
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {

        private int initialTop;

        /**
         * 0 is idle, 1 dragging, 2 returning to initialTop, 3 leaving upward and 4 leaving
         * downward. Callbacks fire only when a settle in state 2, 3 or 4 reaches its target.
         */
        private int settleState;

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // continueSettling(false) is true while an earlier settle is still running, so a new
            // capture waits until that settle ends.
            if(!dragHelper.continueSettling(false) && child.getId() == contentViewId){
                settleState = 1;
                initialTop = child.getTop();

                // set allowed drag range
                upperBound = -child.getHeight();
                lowerBound = child.getHeight();
                // explicitly forbid parent touch interception
                requestDisallowInterceptTouchEvent(true);
                return true;
            }

            return false;
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            Log.e("zs_tag", "onViewPositionChanged: " + top);
            applyDragOffset(top - initialTop);
            if(null != dragListener){
                // Resetting the state to 0 after a callback means each release reports at most
                // once.
                if(2 == settleState && initialTop == top){
                    dragListener.onDragRestored();
                    settleState = 0;
                }else if((3 == settleState && upperBound == top) || (4 == settleState && lowerBound == top)){
                    dragListener.onDragDismissed();
                    settleState = 0;
                }
            }
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            settleState = 2;
            // drag too fast?
            if(yvel < -6000){
                settleState = 3;
            }else if(yvel > 6000){
                settleState = 4;
            }

            // if not fast drag goes down or up
            if(2 == settleState){
                // Example: with container height 1000 and initialTop 0, a slow release at top -600
                // is above -500 and leaves upward, while a release at -400 snaps back.
                if(releasedChild.getTop() < initialTop - DraggableGalleryContainer.this.getHeight() / 2){
                    settleState = 3;
                }else if(releasedChild.getTop() > initialTop + DraggableGalleryContainer.this.getHeight() / 2){
                    settleState = 4;
                }
            }

            // move out of the screen
            if(3 == settleState){
                dragHelper.settleCapturedViewAt(0, upperBound);
            }else if(4 == settleState){
                dragHelper.settleCapturedViewAt(0, lowerBound);
            }else{
                // restore if current position is not original position
                if(releasedChild.getTop() != initialTop){
                    dragHelper.settleCapturedViewAt(0, initialTop);
                }else{
                    settleState = 0;
                }
            }

            DraggableGalleryContainer.this.postInvalidate();
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            // A non-zero range lets the helper treat vertical movement of the child as a drag.
            // Here the range is the larger distance to the top or bottom edge.
            return Math.max(child.getTop(), getHeight() - child.getTop());
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            // There is no vertical clamping, so the view follows the finger past the container
            // edges. Horizontal clamping is left to the default, which holds it at 0.
            return top;
        }

        @Override
        public int getOrderedChildIndex(int index) {
            // When the helper's child search reaches a hidden comment_layout, the content view's
            // index is returned instead, so the touch can still capture the content view.
            if (DraggableGalleryContainer.this.getChildAt(index).getVisibility() == View.VISIBLE ||
                DraggableGalleryContainer.this.getChildAt(index).getId() != R.id.comment_layout) {
                return index;
            }

            for (int i = 0; i < DraggableGalleryContainer.this.getChildCount(); i++ ) {
                if (DraggableGalleryContainer.this.getChildAt(i).getId() == contentViewId){
                    return i;
                }
            }

            return index;
        }
    }

    public void setOnDragListener(DragListener dragListener) {
        this.dragListener = dragListener;
    }
}
