/*
 * Root layout whose draggable content can be pulled away. The ViewDragHelper of the
 * DraggableLargeImageHelper set on it intercepts and handles touches, and computeScroll moves a
 * released view toward its target frame by frame. It also paints the B0_test color behind its
 * children. setDraggableLargeImageHelper must be called before the first touch, scroll step or id
 * and listener setter, because those use helper fields that start out null.
 */
package com.ss.android.application.article.largeimage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

import com.alvabex.buzzvideo.R;

public class LargeImageRootRelativeLayout extends RelativeLayout {

    private int bgColorRes = R.color.B0_test;
    private Paint bgPaint;
    private ViewDragHelper dragHelper;
    private DraggableLargeImageHelper draggableHelper;

    public LargeImageRootRelativeLayout(Context context) {
        super(context);
        bgPaint = new Paint();
        bgPaint.setColor(getResources().getColor(bgColorRes));
    }

    public LargeImageRootRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        bgPaint = new Paint();
        bgPaint.setColor(getResources().getColor(bgColorRes));
    }

    public LargeImageRootRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        bgPaint = new Paint();
        bgPaint.setColor(getResources().getColor(bgColorRes));
    }

    public LargeImageRootRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        bgPaint = new Paint();
        bgPaint.setColor(getResources().getColor(bgColorRes));
    }

    public void setDraggableLargeImageHelper(DraggableLargeImageHelper helper) {
        this.draggableHelper = helper;
        dragHelper = draggableHelper.getDragHelper();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returns true once ViewDragHelper starts a drag, which takes the gesture away from the
        // children.
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns true for every event so this layout keeps getting the rest of the gesture after
        // the down event, which the helper needs to follow the drag.
        dragHelper.processTouchEvent(event);
        return true;
    }

    public void setContentViewId(int id) {
        this.draggableHelper.setContentViewId(id);
    }

    public void setBgViewId(int id) {
        this.draggableHelper.setBgViewId(id);
    }

    public void setOnDragListener(DraggableLargeImageHelper.DragListener listener) {
        this.draggableHelper.setDragListener(listener);
    }

    @Override
    public void computeScroll() {
        // Each call moves a settling view one step. While steps remain, the next frame is
        // requested, and that frame calls computeScroll again until the view reaches its target.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawColor(getResources().getColor(bgColorRes));
        super.draw(canvas);
    }
}
