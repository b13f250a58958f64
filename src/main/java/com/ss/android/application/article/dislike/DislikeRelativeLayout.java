/*
 * Wraps the dislike dialog and treats any touch outside its main panel as an outside click. Each
 * draw looks up the child with id dislike_dialog_main_layout and saves its left, top, right and
 * bottom as viewBounds. onInterceptTouchEvent compares the touch point with those bounds: outside,
 * it calls the listener and takes the touch; inside, it lets children handle it. Before the first
 * draw viewBounds is an empty Rect, which contains no point, so every touch counts as outside.
 */
package com.ss.android.application.article.dislike;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.alvabex.buzzvideo.R;

public class DislikeRelativeLayout extends RelativeLayout {
    public DislikeRelativeLayout(Context context) {
        super(context);
    }

    OnDislikeListener callback;

    public void setCallback(OnDislikeListener callback) {
        this.callback = callback;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Bounds are refreshed after each draw, so they follow the panel when it moves or resizes.
        refreshBounds();
    }

    View dislikeMainLayout;

    public interface OnDislikeListener {
        void onOutsideClick();
    }

    int[] location = new int[2];
    Rect viewBounds = new Rect();

    private void refreshBounds() {
        dislikeMainLayout = findViewById(R.id.dislike_dialog_main_layout);
        dislikeMainLayout.getLocationOnScreen(location);
        viewBounds = getViewRect(dislikeMainLayout);
    }

    private Rect getViewRect(View v) {
        if (v == null) {
            return null;
        }
        // These coordinates are relative to the panel's parent, which matches the touch
        // coordinates checked below when the panel is a direct child of this layout.
        return new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
    }

    public DislikeRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DislikeRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int ex = (int) ev.getX();
        int ey = (int) ev.getY();
        // With bounds (0, 400, 1080, 1920), a touch at (500, 200) is outside: the listener runs
        // and true keeps the touch from the children. A touch at (500, 800) returns false and
        // reaches the panel.
        if (viewBounds != null && !viewBounds.contains(ex, ey)) {
            if (callback != null) {
                callback.onOutsideClick();
            }
            return true;
        } else {
            return false;
        }
    }
}
