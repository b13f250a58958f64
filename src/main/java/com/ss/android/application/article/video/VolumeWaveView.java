/*
 * Draws a translucent bar that rises from the bottom of the view and keeps animating to random
 * heights while visible. Showing the view sends message 1, and the handler picks a random height
 * below the measured height and animates to it in 200 ms. A natural end of that animation
 * schedules the next message, forming a loop. Hiding or detaching the view removes the pending
 * message and cancels the running animation, which ends the loop.
 */
package com.ss.android.application.article.video;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import com.ss.android.framework.handler.MessageHandler2;

import java.util.Random;

public class VolumeWaveView extends View implements MessageHandler2.MessageCallback {
    private Paint paint;
    private final int waveStyle = 1;
    private ValueAnimator animator;
    /**
     * Bar height in pixels. The animator writes it and onDraw reads it.
     */
    private int animatedHeight = 0;
    private Interpolator interpolator = new AccelerateDecelerateInterpolator();
    private Handler handler = new MessageHandler2(this);

    public VolumeWaveView(Context context) {
        this(context, null);
    }

    public VolumeWaveView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VolumeWaveView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    private void animateToHeight(int targetHeight) {
        // Starts from the current height so consecutive waves join without a jump.
        ValueAnimator va = ValueAnimator.ofInt(animatedHeight, targetHeight);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                animatedHeight = (Integer) animation.getAnimatedValue();
                postInvalidate();
            }
        });
        va.setInterpolator(interpolator);
        va.addListener(new Animator.AnimatorListener() {
            private boolean canceled;
            @Override
            public void onAnimationStart(Animator animation) {
            }
            @Override
            public void onAnimationRepeat(Animator animation) {
            }
            @Override
            public void onAnimationEnd(Animator animation) {
                // Only a natural end chains the next wave; cancel() in stopWaves marks the
                // animation canceled in onAnimationCancel, so stopping does not restart the loop.
                if (!canceled) {
                    scheduleNextWave();
                }
            }
            @Override
            public void onAnimationCancel(Animator animation) {
                canceled = true;
            }
        });
        va.setDuration(200);
        va.start();
        // Stored so stopWaves can cancel it.
        animator = va;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopWaves();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);

        if (visibility == VISIBLE) {
            // Now the view is shown
            scheduleNextWave();
        } else {
            // Now the view is hidden
            stopWaves();
        }
    }

    private void scheduleNextWave() {
        // Stopping first keeps at most one message or animation pending, so repeated VISIBLE calls
        // do not start parallel loops.
        stopWaves();
        handler.sendEmptyMessage(1);
    }

    private void stopWaves() {
        handler.removeMessages(1);
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.parseColor("#7fFFFFFF"));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Example: a height of 40 and animatedHeight 10 draw a rect from 30 to 40, filling the
        // bottom 10 px.
        float top = getMeasuredHeight() - animatedHeight;
        float left = 0;
        float right = getMeasuredWidth();
        float bottom = getMeasuredHeight();
        canvas.drawRect(left, top, right, bottom, paint);
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1) {
            int h = getMeasuredHeight();
            // nextInt needs a positive bound, so the wave is retried every 500 ms until the view
            // is measured.
            if (h <= 0) {
                // Height has not been measured yet!
                handler.sendEmptyMessageDelayed(1, 500);
                return;
            }
            // The target lies in 0 to h - 1.
            int nextHeight = new Random().nextInt(h);
            animateToHeight(nextHeight);
        }
    }
}
