package com.ss.android.uilib.base.page.slideback;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.ColorInt;
import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds a page's content and lets the user drag it to the right from the left edge. Behind the
 * moving content it draws a preview (the previous page's content view). Listeners hear the slide
 * offset (0 closed, 1 fully slid away), the drag state and the end of each slide.
 */
public class SlideFrameLayout extends FrameLayout {

    public static final int STATE_IDLE = ViewDragHelper.STATE_IDLE;
    public static final int STATE_DRAGGING = ViewDragHelper.STATE_DRAGGING;
    public static final int STATE_SETTLING = ViewDragHelper.STATE_SETTLING;

    /**
     * Black with alpha 0x99, which is 153 of 255. It applies in full at offset 0 and fades to 0 at
     * offset 1. Example: at 0.5 the alpha is 76.
     */
    private static final int SCRIM_COLOR = 0x99000000;

    private final ViewDragHelper dragHelper;
    private final List<SlideListener> listeners = new ArrayList<>();
    private boolean slideable = true;
    private float slideOffset;
    private float scaleProportion = 1f;
    private boolean needClipRect = true;
    private boolean forceDrawPreview;

    private View previewView;
    private float previewOffset;
    private Drawable previewBackground;
    private int statusBarColor = Color.TRANSPARENT;
    private Activity activity;

    public SlideFrameLayout(Context context) {
        super(context);
        // Sensitivity 1f keeps ViewDragHelper's normal touch slop.
        dragHelper = ViewDragHelper.create(this, 1f, new DragCallback());
        // A drag can start only from the left edge, through onEdgeDragStarted, because
        // tryCaptureView always refuses.
        dragHelper.setEdgeTrackingEnabled(ViewDragHelper.EDGE_LEFT);
        setWillNotDraw(false);
    }

    public void setSlideable(boolean slideable) {
        this.slideable = slideable;
    }

    public boolean isSlideable() {
        return slideable;
    }

    public void addSlideListener(SlideListener listener) {
        // The same listener is added only once, compared by equals.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeSlideListener(SlideListener listener) {
        listeners.remove(listener);
    }

    /** The preview starts at this scale and grows to full size as the slide completes. */
    public void setActivityTransitionScaleProportion(float proportion) {
        // Example: with 0.9, the preview is drawn at 0.9 at offset 0, 0.95 at 0.5 and 1 at 1.
        this.scaleProportion = proportion;
    }

    public void setNeedClipRect(boolean needClipRect) {
        this.needClipRect = needClipRect;
    }

    public void setForceDrawPreview(boolean forceDrawPreview) {
        this.forceDrawPreview = forceDrawPreview;
        // Redraws at once, so a forced preview shows even when nothing is sliding.
        invalidate();
    }

    /** The view drawn behind the content, shifted by offset px, over background. */
    public void setPreview(View content, float offset, Drawable background, @ColorInt int statusBarColor) {
        this.previewView = content;
        this.previewOffset = offset;
        this.previewBackground = background;
        this.statusBarColor = statusBarColor;
        invalidate();
    }

    public void setStatusBarColor(@ColorInt int color) {
        this.statusBarColor = color;
        // Window.setStatusBarColor exists from API 21. Below that, or before setLightStatusBar has
        // given an activity, only the field changes.
        if (activity != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(color);
        }
    }

    /** Dark status bar icons on a light status bar (API 23 and up). */
    public void setLightStatusBar(Activity activity, boolean light) {
        // Kept even below API 23 so that setStatusBarColor can reach the window later.
        this.activity = activity;
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (light) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }

    public float getSlideOffset() {
        return slideOffset;
    }

    /**
     * Only the first child slides. Any others are ignored for dragging.
     */
    private View content() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!slideable || content() == null) {
            return super.onInterceptTouchEvent(ev);
        }
        // An IllegalArgumentException from the helper, such as a pointer index out of range during
        // multi-touch, is dropped and the event is left to the children.
        try {
            return dragHelper.shouldInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!slideable || content() == null) {
            return super.onTouchEvent(event);
        }
        dragHelper.processTouchEvent(event);
        // Returning true keeps the rest of the gesture coming here.
        return true;
    }

    @Override
    public void computeScroll() {
        // Moves the content one step per frame while it settles, and keeps redrawing until it
        // stops.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        View content = content();
        // The preview is drawn only while the content is off its place or when drawing is forced.
        if (previewView != null && content != null && (slideOffset > 0 || forceDrawPreview)) {
            int save = canvas.save();
            if (needClipRect) {
                // Limits drawing to the strip left of the content, the only part the content does
                // not cover.
                canvas.clipRect(0, 0, content.getLeft(), getHeight());
            }
            canvas.translate(previewOffset, 0);
            // Grows linearly from scaleProportion at offset 0 to 1 at offset 1.
            float scale = scaleProportion + (1 - scaleProportion) * slideOffset;
            canvas.scale(scale, scale, getWidth() / 2f, getHeight() / 2f);
            if (previewBackground != null) {
                previewBackground.setBounds(0, 0, getWidth(), getHeight());
                previewBackground.draw(canvas);
            }
            previewView.draw(canvas);
            // Restored before the scrim, so the scrim uses unshifted, unscaled coordinates.
            canvas.restoreToCount(save);
            // dims the preview less as the slide goes on
            int alpha = (int) (Color.alpha(SCRIM_COLOR) * (1 - slideOffset));
            canvas.save();
            // The scrim is always clipped to the uncovered strip, even when needClipRect is false.
            canvas.clipRect(0, 0, content.getLeft(), getHeight());
            // Black with the computed alpha in the top byte. The alpha is at most 153, so it fits
            // in 8 bits.
            canvas.drawColor(alpha << 24);
            canvas.restore();
        }
        // Children are drawn last, over the preview and the scrim.
        super.dispatchDraw(canvas);
    }

    private void dispatchSlide(View view, float offset) {
        // A copy, so a listener may remove itself during the callback.
        for (SlideListener l : new ArrayList<>(listeners)) {
            l.onSlide(view, offset);
            l.onSlideChanged(view, offset);
            l.onSlideOffsetChanged(view.getLeft());
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // A plain touch never captures the content. Only an edge drag does.
            return false;
        }

        @Override
        public void onEdgeDragStarted(int edgeFlags, int pointerId) {
            View content = content();
            if (slideable && content != null) {
                dragHelper.captureChildView(content, pointerId);
            }
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            // A nonzero range lets the helper apply its slop check to horizontal drags. It is 0
            // when sliding is off.
            return slideable ? getWidth() : 0;
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // Keeps the content between its place and fully off the right edge.
            return Math.max(0, Math.min(left, getWidth()));
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            // Before layout the width is 0, and the offset stays 0 instead of dividing by zero.
            slideOffset = getWidth() > 0 ? (float) left / getWidth() : 0;
            invalidate();
            dispatchSlide(changedView, slideOffset);
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            // A fast fling right opens. Otherwise the page opens only when it is not moving left
            // and is past halfway. Example: xvel 0 at 0.6 opens, while any leftward xvel at 0.9
            // closes.
            boolean open = xvel > dragHelper.getMinVelocity() || (xvel >= 0 && slideOffset > 0.5f);
            // The top is kept. The content settles at the full width or at 0.
            dragHelper.settleCapturedViewAt(open ? getWidth() : 0, releasedChild.getTop());
            invalidate();
            for (SlideListener l : new ArrayList<>(listeners)) {
                // touchUp true marks the release. A second onSlideEnd with false follows when the
                // content comes to rest.
                l.onSlideEnd(releasedChild, true);
            }
        }

        @Override
        public void onViewDragStateChanged(int state) {
            for (SlideListener l : new ArrayList<>(listeners)) {
                l.onSlideStateChanged(state);
                if (state == STATE_IDLE) {
                    // open is true only when the offset reached 1.
                    l.onSlideStateChanged(SlideFrameLayout.this, slideOffset >= 1);
                }
            }
            // Checked again because the content may have been removed while settling.
            if (state == STATE_IDLE && content() != null) {
                for (SlideListener l : new ArrayList<>(listeners)) {
                    l.onSlideEnd(content(), false);
                }
            }
        }
    }

    /** Hears a page being slid away; every method does nothing unless overridden. */
    public interface SlideListener {
        /** STATE_IDLE, STATE_DRAGGING or STATE_SETTLING. */
        default void onSlideStateChanged(int state) {
        }

        /** offset 0 (in place) to 1 (slid away). */
        default void onSlide(View slideView, float slideOffset) {
        }

        /** touchUp: the finger was lifted; false when the content came to rest. */
        default void onSlideEnd(View slideView, boolean touchUp) {
        }

        /**
         * Called right after onSlide with the same offset.
         */
        default void onSlideChanged(View view, float percent) {
        }

        /** At rest again: open is true when the page was slid fully away. */
        default void onSlideStateChanged(View view, boolean open) {
        }

        /**
         * Example: 540 on a 1080 px wide layout at offset 0.5.
         */
        default void onSlideOffsetChanged(int offsetPx) {
        }
    }
}
