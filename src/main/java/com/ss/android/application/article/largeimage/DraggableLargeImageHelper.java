/*
 * Lets the user drag one content child of a container up or down and send it off screen, fading
 * the container's other children as it moves. A ViewDragHelper on the container hands touches to
 * DragCallback, which captures only the child with contentViewId and settles it back or away when
 * released. The settle only advances while the container calls continueSettling on each frame, as
 * LargeImageRootRelativeLayout does in computeScroll. The listener gets an alpha on every move and
 * an open or close call once a settle reaches its target.
 */
package com.ss.android.application.article.largeimage;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.customview.widget.ViewDragHelper;

public class DraggableLargeImageHelper {

    private ViewDragHelper dragHelper;

    private ViewGroup container;

    private int contentViewId;
    private int bgViewId;

    private DragListener dragListener;

    public interface DragListener {
        void onDragOpened();
        void onDragClosed();
        void onDragAlphaChanged(float alpha);
    }

    /**
     * With a null container no field is set, so getDragHelper returns null. A sensitivity of 0.5
     * doubles ViewDragHelper's default touch slop.
     */
    public DraggableLargeImageHelper(ViewGroup container) {
        if (container == null) {
            return;
        }
        this.container = container;
        this.dragHelper = ViewDragHelper.create(this.container, 0.5f, new DragCallback());
    }

    public ViewDragHelper getDragHelper() {
        return this.dragHelper;
    }

    public void setContentViewId(int contentViewId) {
        this.contentViewId = contentViewId;
    }

    public void setBgViewId(int bgViewId) {
        this.bgViewId = bgViewId;
    }

    public void setDragListener(DragListener listener) {
        this.dragListener = listener;
    }

    /**
     * Turns the vertical offset into a fraction of the container height. Other children fade
     * sixteen times as fast and the bgViewId view twice as fast, both floored at 0, while the
     * content view keeps its alpha. In a 1000 px container a 50 px drag gives 0.05, so alpha is
     * 0.2 and the background alpha is 0.9. From 63 px on, the other children are fully
     * transparent.
     */
    private void updateChildAlpha(int offset) {
        float relativeDragRange = Math.abs((float)offset / (float)container.getHeight());
        float alpha = 1 - 16 * relativeDragRange;
        if (alpha < 0f) {
            alpha = 0f;
        }

        float bgAlpha = 1 - 2 * relativeDragRange;
        if (bgAlpha < 0f) {
            bgAlpha = 0f;
        }

        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if (child.getId() == contentViewId) {
                continue;
            } else if (child.getId() == bgViewId) {
                child.setAlpha(bgAlpha);
                continue;
            }
            child.setAlpha(alpha);
        }
        if (dragListener != null) {
            dragListener.onDragAlphaChanged(alpha);
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {

        /**
         * Taken at capture. closedOffset is minus the child's height, which puts the child fully
         * above the container's top edge; openOffset equals the child's height.
         */
        private int startTop;
        private int closedOffset;
        private int openOffset;
        // 0 idle, 1 captured, 2 settling back, 3 leaving upwards, 4 leaving downwards
        private int dragState;

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // While an earlier settle is still running, continueSettling returns true and no new
            // drag may start.
            if (dragHelper.continueSettling(false)) {
                return false;
            }

            if (child.getId() == contentViewId) {
                dragState = 1;
                startTop = child.getTop();
                closedOffset = -child.getHeight();
                openOffset = child.getHeight();
                // Keeps ancestors from taking the gesture over once the content is captured.
                container.requestDisallowInterceptTouchEvent(true);
                return true;
            } else {
                return false;
            }
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            Log.e("zs_tag", "onViewPositionChanged: " + top);
            updateChildAlpha(top - startTop);
            if (dragListener != null) {
                if (2 == dragState && startTop == top) {
                    dragListener.onDragOpened();
                    dragState = 0;
                } else if (3 == dragState && closedOffset == top || 4 == dragState && openOffset == top) {
                    dragListener.onDragClosed();
                    dragState = 0;
                }
            }

        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            dragState = 2;

            if (yvel < -6000) {
                dragState = 3;
            } else if (yvel > 6000) {
                dragState = 4;
            }

            if (dragState == 2) {
                if (releasedChild.getTop() < startTop - container.getHeight() / 10) {
                    dragState = 3;
                } else if (releasedChild.getTop() > startTop + container.getHeight() / 10) {
                    dragState = 4;
                }
            }

            if (3 == dragState) {
                dragHelper.settleCapturedViewAt(0, closedOffset);
            } else if (4 == dragState) {
                dragHelper.settleCapturedViewAt(0, openOffset);
            } else if (releasedChild.getTop() != startTop){
                dragHelper.settleCapturedViewAt(0, startTop);
            } else {
                dragState = 0;
            }
            // Forces a redraw so the container's computeScroll starts stepping the settle.
            container.postInvalidate();
        }

        @Override
        public int getOrderedChildIndex(int index) {
            return index;
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            return Math.max(child.getTop(), container.getHeight() - child.getTop());
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            // Returning top unchanged leaves vertical movement unbounded, so the view can follow
            // the finger past either edge.
            return top;
        }
    }

}
