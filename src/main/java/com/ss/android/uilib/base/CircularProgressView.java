/*
 * Draws a spinning arc as an indeterminate progress indicator. readAttributes fills in thickness,
 * colour, angles and animation timing. onMeasure and onSizeChanged keep the view square and
 * recompute arcBounds, and onDraw draws one arc from startAngle + startAngleOffset over
 * sweepAngle. resetAnimation chains animSteps steps, each growing then shrinking the arc while the
 * offset rotates, and restarts itself at the end while attached. Attaching, visibility changes and
 * stopAnimation start and stop that loop; progress and maxProgress are only stored and reported to
 * listeners, not drawn.
 */
package com.ss.android.uilib.base;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import androidx.core.view.ViewCompat;

import com.bv.android.sdk.uilib.R;
import com.ss.android.uilib.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 旋转圆圈进度条
 */
public class CircularProgressView extends View {

    private int thickness;
    private int color;
    private float progress;
    private float maxProgress;
    private boolean autoStart;
    private float startAngle;
    /**
     * Start angle from XML, −90 (the top) by default; startAngle begins here and is then driven by
     * the animation.
     */
    private float initialStartAngle;
    /**
     * Rotation added on top of startAngle, moved by the offset animators.
     */
    private float startAngleOffset;
    private float sweepAngle;
    /**
     * Side of the square the arc is drawn in; set by onMeasure and again by onSizeChanged.
     */
    private int size = 0;
    private Paint paint;
    private RectF arcBounds;
    private AnimatorSet animatorSet;
    private int animDuration;
    /**
     * Number of grow-and-shrink steps in one cycle; each step takes animDuration / animSteps ms.
     */
    private int animSteps;

    private List<ProgressListener> listeners;

    public CircularProgressView(Context context) {
        super(context);
        init(null, 0);
    }

    public CircularProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public CircularProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs, defStyleAttr);
    }

    protected void init(AttributeSet attrs, int defStyleAttr) {
        listeners = new ArrayList<>();

        readAttributes(attrs, defStyleAttr);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        updatePaint();
        arcBounds = new RectF();
    }

    private void readAttributes(AttributeSet attrs, int defStyleAttr) {
        // attrs is null from the one-argument constructor, and then every attribute takes its
        // default below.
        TypedArray attributes = getContext().obtainStyledAttributes(attrs, R.styleable.CircularProgressView, defStyleAttr, 0);
        Resources resources = getResources();
        progress = attributes.getFloat(R.styleable.CircularProgressView_cpv_progress, 0);//进度
        maxProgress = attributes.getFloat(R.styleable.CircularProgressView_cpv_maxProgress, 100f);//最大进度
        thickness = attributes.getDimensionPixelSize(R.styleable.CircularProgressView_cpv_thickness, (int) ViewUtils.dpToPx(getContext(), 4));//进度条宽度
        autoStart = attributes.getBoolean(R.styleable.CircularProgressView_cpv_animAutostart, false);//是否自动开启动画
        initialStartAngle = attributes.getFloat(R.styleable.CircularProgressView_cpv_startAngle, -90f);//开始角度
        startAngle = initialStartAngle;
        if (attributes.hasValue(R.styleable.CircularProgressView_cpv_color)) {
            color = attributes.getColor(R.styleable.CircularProgressView_cpv_color, resources.getColor(R.color.black));
        } else {
            // Without cpv_color the theme's colorAccent is used where the platform has it, falling
            // back to c_26.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Navigate through theme developer has given and get colorAccent attribute
                // from it. colorAccent is used as default color of our CircularProgressView.
                TypedArray typedArray = getContext().obtainStyledAttributes(new int[] { android.R.attr.colorAccent });
                color = typedArray.getColor(0, resources.getColor(R.color.c_26));// default color
                typedArray.recycle();
            } else {
                color = resources.getColor(R.color.c_26);
            }
        }
        animDuration = attributes.getInteger(R.styleable.CircularProgressView_cpv_animDuration, 4000);//动画的时长
        animSteps = attributes.getInteger(R.styleable.CircularProgressView_cpv_animSteps, 3);//动画步数

        attributes.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int paddingHorizontal = getPaddingLeft() + getPaddingRight();
        final int paddingVertical = getPaddingTop() + getPaddingBottom();
        final int dimensionWidth = getMeasuredWidth() - paddingHorizontal;
        final int dimensionHeight = getMeasuredHeight() - paddingVertical;
        // The square takes the smaller content side, and padding is added back. Example: 200 × 120
        // measured with 10 px padding on each side gives 180 × 100 of content, size 100 and a 120
        // × 120 view.
        size = dimensionWidth >= dimensionHeight ? dimensionHeight : dimensionWidth;
        setMeasuredDimension(size + paddingHorizontal, size + paddingVertical);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Here size is the whole view's shorter side, padding included, which updateBounds relies
        // on when it subtracts padding.
        size = w >= h ? h : w;
        updateBounds();
    }

    private void updateBounds() {
        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        // The arc is inset by the full thickness, although the stroke reaches only half of it
        // outside the path. Example: a 120 px view with padding 10 and thickness 4 gives bounds
        // from 14 to 106 on both axes.
        arcBounds.set(
                thickness + paddingLeft,
                thickness + paddingTop,

                size - paddingLeft - thickness,
                size - paddingTop - thickness
        );
    }

    private void updatePaint() {
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(thickness);
        paint.setStrokeCap(Paint.Cap.BUTT);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // progress plays no part here; the arc depends only on the animated angles.
        canvas.drawArc(arcBounds, startAngle + startAngleOffset, sweepAngle, false, paint);
    }

    public int getThickness() {
        return thickness;
    }

    public void setThickness(int thickness) {
        this.thickness = thickness;
        updatePaint();
        updateBounds();
        invalidate();
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
        updatePaint();
        invalidate();
    }

    public float getMaxProgress() {
        return maxProgress;
    }

    public void setMaxProgress(float maxProgress) {
        this.maxProgress = maxProgress;
        invalidate();
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
        // Listeners are told on every call, even when the value is unchanged.
        for (ProgressListener listener : listeners) {
            listener.onProgressChanged(progress);
        }
    }


    /**
     * 开始动画
     */
    public void beginAnimation() {
        Log.d("CircularProgressView","startAnimation " + Integer.toHexString(System.identityHashCode(this)));
        // Exceptions from resetAnimation are dropped here, and the spinner then stays still.
        try{
            resetAnimation();
        }catch (Exception e){
            // 忽略异常
        }
    }

    /**
     * 重置动画
     */
    public void resetAnimation() {
        Log.d("CircularProgressView","resetAnimation " + Integer.toHexString(System.identityHashCode(this)));
        if (animatorSet != null && animatorSet.isRunning()) {
            // Cancelling fires the old set's cancel callback first, so its end callback does not
            // restart it.
            animatorSet.cancel();
        }

        // Every cycle begins with the 15° minimum sweep used by createAnimatorSet.
        sweepAngle = 15f;

        animatorSet = new AnimatorSet();
        AnimatorSet lastSet = null;
        // Steps play one after another, each placed after the previous one.
        for (int step = 0; step < animSteps; step++) {
            AnimatorSet createdSet = createAnimatorSet(step);
            AnimatorSet.Builder builder = animatorSet.play(createdSet);
            if (lastSet != null) {
                builder.after(lastSet);
            }
            lastSet = createdSet;
        }
        animatorSet.addListener(new AnimatorListenerAdapter() {
            boolean cancelled = false;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled && ViewCompat.isAttachedToWindow(CircularProgressView.this)) {
                    // An uncancelled end starts a fresh cycle while the view is on a window, so the
                    // spinner repeats until stopAnimation, a cancel or a detach; one shown off the
                    // window runs a single cycle, as no detach would stop it.
                    resetAnimation();
                }
            }
        });
        animatorSet.start();

        // Listeners hear onAnimationStart on every cycle, including the automatic restarts.
        for (ProgressListener listener : listeners) {
            listener.onAnimationStart();
        }
    }


    /**
     * 停止动画
     */
    public void stopAnimation() {
        if (animatorSet != null) {
            animatorSet.cancel();
            // Clearing the field lets later calls see there is nothing left to cancel.
            animatorSet = null;
            Log.d("CircularProgressView","stopAnimation " + Integer.toHexString(System.identityHashCode(this)));
        }
    }

    /**
     * Builds one step. In the first half the sweep grows from 15° to maxSweep while the offset
     * turns. In the second half the start angle moves forward and the sweep shrinks back to 15°,
     * keeping the leading end still.
     */
    private AnimatorSet createAnimatorSet(final float step) {
        // Example with animSteps 3: maxSweep = 360 × 2 / 3 + 15 = 255, and each step's start is
        // −90 + step × 240, so −90, 150 and 390. After all steps startAngle has moved 360 ×
        // (animSteps − 1), a whole number of turns, so the next cycle starts from the same place.
        final float maxSweep = 360f * (animSteps - 1) / animSteps + 15;
        final float minSweep = 15;
        final float start = -90f + step * (maxSweep - minSweep);

        ValueAnimator sweepUpAnimator = ValueAnimator.ofFloat(minSweep, maxSweep);
        // Integer division: with 4000 ms and 3 steps each half lasts 4000 / 3 / 2 = 666 ms.
        sweepUpAnimator.setDuration(animDuration / animSteps / 2);
        sweepUpAnimator.setInterpolator(new DecelerateInterpolator(1));
        sweepUpAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                sweepAngle = (Float) valueAnimator.getAnimatedValue();
                invalidate();
            }
        });

        // The offset turns 720 / animSteps degrees per step, 720° over a full cycle; with 3 steps,
        // step 0 goes 0 → 120 → 240.
        ValueAnimator offsetUpAnimator = ValueAnimator.ofFloat(720 * step / animSteps, 720 * (0.5f + step) / animSteps);
        offsetUpAnimator.setDuration((long) (animDuration / animSteps / 2));
        offsetUpAnimator.setInterpolator(new LinearInterpolator());
        offsetUpAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                startAngleOffset = (Float) valueAnimator.getAnimatedValue();
            }
        });

        ValueAnimator sweepDownAnimator = ValueAnimator.ofFloat(start, start + maxSweep - minSweep);
        sweepDownAnimator.setDuration((long) (animDuration / animSteps / 2));
        sweepDownAnimator.setInterpolator(new DecelerateInterpolator(1));
        sweepDownAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                startAngle = (Float) valueAnimator.getAnimatedValue();
                // startAngle + sweepAngle stays at start + maxSweep, so only the trailing end
                // moves as the sweep falls from maxSweep to minSweep.
                sweepAngle = maxSweep - startAngle + start;
                invalidate();
            }
        });

        ValueAnimator offsetDownAnimator = ValueAnimator.ofFloat(720 * (0.5f + step) / animSteps, 720 * (1 + step) / animSteps);
        offsetDownAnimator.setDuration((long) (animDuration / animSteps / 2));
        offsetDownAnimator.setInterpolator(new LinearInterpolator());
        offsetDownAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                startAngleOffset = (Float) valueAnimator.getAnimatedValue();
            }
        });
        AnimatorSet set = new AnimatorSet();
        set.play(sweepUpAnimator).with(offsetUpAnimator);
        // The shrink phase waits for the grow phase, and each phase pairs its sweep animator with
        // its offset animator.
        set.play(sweepDownAnimator).with(offsetDownAnimator).after(offsetUpAnimator);
        return set;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Log.d("CircularProgressView","onAttachedToWindow");
        // Only autoStart views start on attach, and only while visible.
        if (autoStart && getVisibility() == VISIBLE) {
            beginAnimation();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Log.d("CircularProgressView","onDetachedFromWindow");
        // Stopping here also blocks the automatic restart, which needs the view attached.
        stopAnimation();
    }

    @Override
    public void setVisibility(int visibility) {
        final int oldVisibility = getVisibility();
        super.setVisibility(visibility);
        // A change to VISIBLE restarts the cycle whatever autoStart says.
        if (visibility != oldVisibility) {
            if (visibility == View.VISIBLE) {
                resetAnimation();
            }
        }

        // Checked on every call, not only on a change, so hiding always cancels.
        if (visibility == View.GONE || visibility == View.INVISIBLE) {
            Log.d("CircularProgressView","setVisibility " + visibility);
            stopAnimation();
        }
    }

    public interface ProgressListener {
        /**
         * Called when progress is changed
         *
         * @param progress float value of current progress
         */
        void onProgressChanged(float progress);

        /**
         * Called when animation is reset
         */
        void onAnimationStart();
    }
}
