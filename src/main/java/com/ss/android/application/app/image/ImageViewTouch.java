package com.ss.android.application.app.image;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import com.ss.android.uilib.base.SSImageView;

/**
 * Full-screen image view that zooms: pinch to scale, drag to pan, a double tap toggles between
 * the fitted size and twice that, a single tap goes to the click listener.
 */
public class ImageViewTouch extends ImageView {
    /**
     * Scales are relative to the fitted image: the range is 1 (fitted) to 4.
     */
    private static final float MAX_SCALE = 4f;
    private static final float DOUBLE_TAP_SCALE = 2f;

    /** Listener told of each double tap. */
    public interface DoubleTapListener {
        void onDoubleTap();
    }

    /** The view that shows the same page when it is animated. */
    public SSImageView gifView;

    private final Matrix baseMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    private final Matrix displayMatrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    private boolean fitToWidth;
    private OnClickListener clickListener;
    private DoubleTapListener doubleTapListener;

    public ImageViewTouch(Context context) {
        this(context, null);
    }

    public ImageViewTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
        // MATRIX scale type is required; with any other type, setImageMatrix has no effect.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // For example, at 3.5 a pinch factor of 1.5 is clamped to a target of 4, a step of
                // 4/3.5.
                float target = Math.max(1f, Math.min(MAX_SCALE, getScale() * detector.getScaleFactor()));
                postScale(target / getScale(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (clickListener != null) {
                    // A confirmed single tap waits out the double-tap timeout, so a double tap
                    // never also clicks.
                    clickListener.onClick(ImageViewTouch.this);
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Above the fitted size this returns to 1, otherwise it zooms to 2, over 200 ms
                // around the centre.
                zoomTo(getScale() > 1f ? 1f : DOUBLE_TAP_SCALE, 200f);
                if (doubleTapListener != null) {
                    doubleTapListener.onDoubleTap();
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Panning happens only while zoomed; at the fitted size, drags are ignored.
                if (getScale() > 1f) {
                    suppMatrix.postTranslate(-distanceX, -distanceY);
                    applyMatrix();
                }
                return true;
            }
        });
    }

    public void setFitToWidth(boolean fitToWidth) {
        this.fitToWidth = fitToWidth;
        fitBase();
    }

    public void setMyOnClickListener(OnClickListener listener) {
        this.clickListener = listener;
    }

    public void setDoubleTapListener(DoubleTapListener listener) {
        this.doubleTapListener = listener;
    }

    /** Removes the image and goes back to the fitted size. */
    public void clear() {
        setImageDrawable(null);
        suppMatrix.reset();
        applyMatrix();
    }

    /**
     * Only the x scale of the zoom matrix is read; zooming is always uniform, and the base fit is
     * not included.
     */
    public float getScale() {
        float[] values = new float[9];
        suppMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /** Animates to the scale (1 is the fitted size) around the view's centre. */
    public void zoomTo(final float scale, float durationMs) {
        ValueAnimator animator = ValueAnimator.ofFloat(getScale(), scale);
        animator.setDuration((long) durationMs);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                // Each frame divides by the current scale so the matrix lands on the animated
                // value instead of compounding.
                postScale(value / getScale(), getWidth() / 2f, getHeight() / 2f);
            }
        });
        animator.start();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // A new image always starts at the fitted size with no pan.
        suppMatrix.reset();
        fitBase();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The base fit depends on the view size, so it is refitted on every size change.
        fitBase();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The scale detector sees every event; while a pinch is in progress, the gesture detector
        // gets none, so a pinch does not also pan or tap.
        scaleDetector.onTouchEvent(event);
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        // Returning true keeps the rest of each gesture coming to this view.
        return true;
    }

    private void postScale(float factor, float focusX, float focusY) {
        suppMatrix.postScale(factor, factor, focusX, focusY);
        // At or below 1, the zoom resets, which drops any pan and stops the image from shrinking
        // below the fit.
        if (getScale() <= 1f) {
            suppMatrix.reset();
        }
        applyMatrix();
    }

    /** Fits the image into the view (or to its width), centred. */
    private void fitBase() {
        Drawable drawable = getDrawable();
        baseMatrix.reset();
        // Before layout (size 0), or for drawables with no intrinsic size, the base stays the
        // identity.
        if (drawable != null && getWidth() > 0 && getHeight() > 0
                && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            RectF src = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            if (fitToWidth) {
                // For example, a 1080-wide view and a 540x960 image give scale 2 and height 1920;
                // only a shorter result is centred vertically.
                float scale = getWidth() / src.width();
                baseMatrix.setScale(scale, scale);
                float height = src.height() * scale;
                if (height < getHeight()) {
                    baseMatrix.postTranslate(0, (getHeight() - height) / 2f);
                }
            } else {
                baseMatrix.setRectToRect(src, new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
            }
        }
        applyMatrix();
    }

    private void applyMatrix() {
        displayMatrix.set(baseMatrix);
        // The zoom is concatenated after the base fit, so zoom and pan act in view coordinates.
        displayMatrix.postConcat(suppMatrix);
        setImageMatrix(displayMatrix);
    }
}
