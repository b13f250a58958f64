/*
 * Draws a row of equal rounded segments: those before the current index are fully filled and the
 * current one is filled in proportion to progress. With auto-play on, selecting an item runs a
 * linear 0-to-1 animator over the configured duration; if it ends while the view is still
 * attached, the listener is told to advance. Without auto-play, the current segment is drawn full
 * at once. Spacing, colours, duration (default 7000 ms) and count come from XML attributes and can
 * then be changed through the setters.
 */
package com.ss.android.application.article.feed.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.bytedance.common.utility.Logger;
import com.alvabex.buzzvideo.R;

/**
 * Segmented progress indicator for breaking news card.
 */
public class BreakingNewsCardIndicatorView extends View implements Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener {

    public interface IndicatorPositionListener {
        void onPositionIncrease(int position);
    }

    public static final String TAG = "BreakingNewsCardIndicatorView";

    private int spacing = 0;
    private int backgroundColor;
    private int progressColor;
    private long duration = 0;

    /**
     * Number of segments; while it is 0, onDraw draws nothing.
     */
    private int count = 0;
    private float progress;
    /**
     * Stays -1 until setCurrentItem accepts an index, so no segment is filled before then.
     */
    private int currentIndex = -1;

    private Paint backgroundPaint;
    private Paint progressPaint;

    private boolean autoPlay = false;
    private ValueAnimator animator;
    private RectF rect = new RectF();
    /**
     * Calling cancel in onDetachedFromWindow still fires onAnimationEnd; this flag stops that end
     * from advancing the position.
     */
    private boolean detachedFromWindow = false;

    public BreakingNewsCardIndicatorView(Context context) {
        this(context, null);
    }

    public BreakingNewsCardIndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Attributes must be read before the paints and animator are built, because those copy the
     * colours and duration when they are created.
     */
    public BreakingNewsCardIndicatorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
        initPaints();
        initAnimator();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (count == 0) {
            return;
        }
        canvas.save();
        int height = getHeight();
        float radius = height * 0.5f;

        // Segment width is the view width minus the gaps, divided by count with integer division.
        // Example: width 300, spacing 10 and count 3 give (300-20)/3 = 93, so segments start at 0,
        // 103 and 206.
        int width = (getWidth() - spacing * (count - 1)) / count;
        for (int i = 0; i < count; i++) {
            rect.left = i * width + spacing * i;
            rect.top = 0;
            rect.right = rect.left + width;
            rect.bottom = getHeight();

            canvas.drawRoundRect(rect, radius, radius, backgroundPaint);
            // The current segment fills from its left edge to progress times its width; for
            // example, progress 0.5 over width 93 fills 46.5 pixels. Later segments show only the
            // background.
            if (i < currentIndex) {
                canvas.drawRoundRect(rect, radius, radius, progressPaint);
            } else if (i == currentIndex) {
                rect.right = rect.left + width * progress;
                canvas.drawRoundRect(rect, radius, radius, progressPaint);
            }
        }
        canvas.restore();
    }

    /**
     * Without an AttributeSet, as with the one-argument constructor, every field keeps its
     * default: spacing, count, duration and both colours stay 0.
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        if (attrs == null) {
            return;
        }
        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.BreakingNewsCardIndicatorView);
        spacing = arr.getDimensionPixelSize(R.styleable.BreakingNewsCardIndicatorView_cardIndicatorSpacing, 0);
        backgroundColor = arr.getColor(R.styleable.BreakingNewsCardIndicatorView_cardIndicatorBackgroundColor, getResources().getColor(R.color.B5_test));
        progressColor = arr.getColor(R.styleable.BreakingNewsCardIndicatorView_cardIndicatorProgressColor, getResources().getColor(R.color.B4_test));
        duration = arr.getInteger(R.styleable.BreakingNewsCardIndicatorView_cardIndicatorDuration, 7000);
        count = arr.getInteger(R.styleable.BreakingNewsCardIndicatorView_cardIndicatorCount, 0);
        arr.recycle();
    }

    private void initPaints() {
        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setColor(backgroundColor);

        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.FILL);
        progressPaint.setColor(progressColor);
    }

    private void initAnimator() {
        animator = ValueAnimator.ofFloat(0, 1);
        animator.setDuration(duration);
        animator.setInterpolator(new LinearInterpolator());
        animator.addListener(this);
        animator.addUpdateListener(this);
    }

    /**
     * A count of one or less hides the view and turns auto-play off without storing the new count,
     * so count keeps its previous value; only counts above one are stored.
     */
    public void setCount(int count) {
        if (!hasMultipleItems(count)) {
            setVisibility(GONE);
            setAutoPlay(false);
        } else {
            setVisibility(VISIBLE);
            this.count = count;
        }
    }

    /**
     * Zero stores 0 and disables auto-play but leaves the animator's own duration unchanged.
     * Negative values are ignored, and positive values update both.
     */
    public void setDuration(long duration) {
        if (duration == 0) {
            this.duration = 0;
            setAutoPlay(false);
        } else if (duration > 0) {
            this.duration = duration;
            animator.setDuration(this.duration);
        }
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    /**
     * Out-of-range indexes are ignored. In auto-play the segment restarts from 0: an idle animator
     * starts at once, while a started one gets its start posted to the view's message queue.
     * Without auto-play, progress is set to 1 so the segment draws full.
     */
    public void setCurrentItem(int index) {
        Logger.debug(TAG, "setCurrentItem " + index);
        if (index < 0 || index >= count) {
            return;
        }
        currentIndex = index;
        if (autoPlay) {
            progress = 0;
            if (!animator.isStarted()) {
                animator.start();
            } else {
                if (startRunnable == null) {
                    startRunnable = new Runnable() {
                        @Override
                        public void run() {
                            animator.start();
                        }
                    };
                }
                post(startRunnable);
            }
        } else {
            progress = 1;
            invalidate();
        }
    }

    private Runnable startRunnable;

    /**
     * autoPlay is cleared before cancel, so the onAnimationEnd that cancel fires does not advance
     * the position.
     */
    public void stopAutoPlay() {
        if (autoPlay) {
            autoPlay = false;
            animator.cancel();
        }
    }

    public boolean getAutoPlay() {
        return autoPlay;
    }

    /**
     * On API 19 and up, a running animator is paused so it can resume where it stopped; otherwise
     * it is cancelled, and the detached flag keeps that cancel from advancing the position.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Logger.debug(TAG, "onDetachedFromWindow");
        detachedFromWindow = true;
        if (animator != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && animator.isRunning()) {
                animator.pause();
            } else {
                animator.cancel();
            }
        }
    }

    /**
     * Only an animator paused on detach is resumed; a cancelled one stays stopped until
     * setCurrentItem starts it again.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Logger.debug(TAG, "onAttachedToWindow");
        detachedFromWindow = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (animator != null && animator.isPaused()) {
                animator.resume();
            }
        }
    }

    private IndicatorPositionListener positionListener;

    public void setIndicatorPositionIncreaseCallback(IndicatorPositionListener listener) {
        this.positionListener = listener;
    }

    @Override
    public void onAnimationStart(Animator animation) {

    }

    /**
     * Advances only when a listener is set, auto-play is on and the view is attached. The listener
     * receives the index that just finished, not the next one.
     */
    @Override
    public void onAnimationEnd(Animator animation) {
        Logger.debug(TAG, "onAnimationEnd autoPlay " + autoPlay + ", isDetachedFromWindow " + detachedFromWindow);
        if (positionListener != null && autoPlay && !detachedFromWindow) {
            positionListener.onPositionIncrease(currentIndex);
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }

    /**
     * Each frame copies the animated fraction into progress and redraws.
     */
    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        progress = (float) animation.getAnimatedValue();
        invalidate();
    }

    /**
     * Listeners are removed before cancelling, so the end callback that cancel fires reaches no
     * one.
     */
    public void release() {
        animator.removeAllListeners();
        animator.removeAllUpdateListeners();
        if (animator.isStarted()) {
            animator.cancel();
        }
    }

    private boolean hasMultipleItems(int count) {
        return count > 1;
    }
}
