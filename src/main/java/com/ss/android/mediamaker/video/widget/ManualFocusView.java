/*
 * Draws an animated focus indicator, a white ring around a small filled dot, where the user
 * presses, and reports each press to a FocusListener. A press calls animateFocus with the show
 * state, which resets the four drawing fields and starts two animators: one draws the ring and dot
 * in, the other holds the ring and, when it ends, starts the hide pass. onDraw only reads the
 * fields the animators write, so each animation frame just sets fields and invalidates. Radii and
 * stroke width are kept in dp and turned into pixels at draw time.
 */
package com.ss.android.mediamaker.video.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import androidx.core.view.animation.PathInterpolatorCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ss.android.media.R;
import com.ss.android.uilib.util.ViewUtils;

/**
 * 手动 Focus 触摸区域
 */

public class ManualFocusView extends View{

    /**
     * Values passed to animateFocus; any other value only resets the indicator.
     */
    private static final int STATE_SHOW = 0;
    private static final int STATE_HIDE = 1;

    /**
     * Center of the indicator, taken from the press in raw screen coordinates and drawn at those
     * coordinates.
     */
    private float touchX, touchY;
    /**
     * Written by the animators and read by drawFocusRing; radii and stroke width are in dp,
     * ringAlpha runs from 0 to 255 and is cast to int when drawn.
     */
    private float ringRadius, fillRadius, ringAlpha, ringStrokeWidth;
    private Paint ringPaint, fillPaint;
    private ValueAnimator showAnimator, hideAnimator;

    private FocusListener listener;

    public ManualFocusView(Context context) {
        this(context, null);
    }

    public ManualFocusView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ManualFocusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private void initPaints() {
        ringPaint = new Paint();
        ringPaint.setAntiAlias(true);
        ringPaint.setColor(getResources().getColor(R.color.white));
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(ViewUtils.dpToPx(getContext(), 1.0f));

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(getResources().getColor(R.color.white));
        fillPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawFocusRing(canvas);
    }

    /**
     * Both animators are built on the first call and then reused; each call resets first, so a new
     * press restarts the effect from the beginning.
     */
    private void animateFocus(final int state) {
        if (showAnimator == null) {
            showAnimator = ValueAnimator.ofFloat(0f, 1f);
            showAnimator.setDuration(400);
            showAnimator.setInterpolator(PathInterpolatorCompat.create(0.14f, 1, 0.34f, 1));
            showAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    final float value = (float) valueAnimator.getAnimatedValue();
                    // At value 0 the dot has radius 0 and the ring has radius 41 dp, alpha 0 and a
                    // 5 dp stroke; at 1 the dot is 4 dp and the ring 32 dp, opaque, with a 1 dp
                    // stroke. Halfway, 0.5 gives dot 2, ring 36.5, alpha 127.5 and stroke 3.
                    fillRadius = 4 * value;
                    ringRadius = 41 - (41 - 32) * value;
                    ringAlpha = (255 - 0) * value;
                    ringStrokeWidth = 5 - (5 - 1) * value;
                    invalidate();
                }
            });
        }
        if (hideAnimator == null) {
            // Animates from 32 to 32, so the ring radius stays at 32 dp; it acts as a timer that
            // starts the hide pass after its 400 ms delay and 500 ms run.
            hideAnimator = ValueAnimator.ofFloat(32f, 32f);
            hideAnimator.setDuration(500);
            hideAnimator.setStartDelay(400);
            hideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    ringRadius = (float) valueAnimator.getAnimatedValue();
                    invalidate();
                }
            });
            hideAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    animateFocus(STATE_HIDE);
                }
            });
        }

        resetFocus();
        if (state == STATE_SHOW) {
            // Duration and values are set again because a hide pass may have left them at 320 ms
            // and 1 to 0.
            showAnimator.setDuration(400);
            showAnimator.setFloatValues(0f, 1f);
            showAnimator.start();
            hideAnimator.start();
        } else if (state == STATE_HIDE) {
            // Runs the same update in reverse over 320 ms, so the dot shrinks to 0 while the ring
            // grows back to 41 dp, thickens and fades out.
            showAnimator.setDuration(320);
            showAnimator.setFloatValues(1f, 0f);
            showAnimator.start();
        }
    }

    private void resetFocus() {
        if (showAnimator != null) {
            showAnimator.cancel();
        }
        if (hideAnimator != null) {
            hideAnimator.cancel();
        }
        // With all values at zero nothing visible is drawn until the next animation frame.
        ringRadius = 0f;
        ringAlpha = 0f;
        fillRadius = 0f;
        ringStrokeWidth = 0f;
        invalidate();
    }

    private void drawFocusRing(Canvas canvas) {
        // Alpha and stroke width are set on the paint at every draw because the animators change
        // them between frames.
        ringPaint.setAlpha((int) ringAlpha);
        ringPaint.setStrokeWidth(ViewUtils.dpToPx(getContext(), ringStrokeWidth));
        canvas.drawCircle(touchX, touchY, ViewUtils.dpToPx(getContext(), ringRadius), ringPaint);
        canvas.drawCircle(touchX, touchY, ViewUtils.dpToPx(getContext(), fillRadius), fillPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Without a listener the press is not handled and false is returned, so the rest
                // of this gesture is not delivered here.
                if (listener != null) {
                    if (listener.isFocusAllowed()) {
                        touchX = event.getRawX();
                        touchY = event.getRawY();
                        animateFocus(STATE_SHOW);
                        listener.onFocusStarted(touchX, touchY);
                    } else {
                        // When focus is not allowed, touchX and touchY are not updated, so the
                        // listener gets the coordinates of the last accepted press.
                        listener.onFocusLocked(touchX, touchY);
                    }
                    break;
                }
                return handled;
            default:
                break;
        }
        // Handled presses and all other actions still go through the default View handling, whose
        // result is returned.
        handled = super.onTouchEvent(event);
        return handled;
    }

    public void setListener(FocusListener listener) {
        this.listener = listener;
    }

    public interface FocusListener {
        boolean isFocusAllowed();
        void onFocusStarted(float x, float y);
        void onFocusLocked(float x, float y);
    }
}
