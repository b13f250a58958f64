/*
 * Draws a circular progress ring: an arc that starts at the top and sweeps its progress percent of
 * a full turn, over an optional filled disc. The radius, stroke width, progress and fill colour
 * are read from styled attributes when the view is constructed. The size is either the exact spec
 * or twice radius plus stroke when the parent leaves it open. onDraw recomputes the geometry from
 * these fields each time.
 */
package com.ss.android.application.article.video;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.bv.android.sdk.uilib.R;

public class CustomCircleProgressView extends View {
    /**
     * Canvas angles start at 3 o'clock and grow clockwise, so -90 puts the start of the arc at 12
     * o'clock.
     */
    private static final int START_ANGLE = -90;

    private int viewWidth;
    private int viewHeight;

    //内圆半径
    private int innerRadius = 0;

    private Paint strokePaint;

    private Paint fillPaint;

    //背景顔色
    private int backgroundColor = 0;

    /**
     * Stroke width in pixels, 10 when no attribute is given.
     */
    private int strokeWidth = 10;

    /**
     * Treated as a percent. onDraw converts it to degrees with integer math: 25 gives 90 and 33
     * gives 118.
     */
    private int progress = 0;

    private RectF arcBounds;

    public CustomCircleProgressView(Context context) {
        this(context, null);
    }

    public CustomCircleProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomCircleProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs, defStyleAttr);
    }

    /**
     * defStyleAttr is not passed to obtainStyledAttributes, so only attributes from the
     * AttributeSet are read. The stroke colour always comes from resource c0.
     */
    private void initAttributes(Context context, AttributeSet attributeSet, int deftStyle) {
        final TypedArray typedArray = getContext()
                .obtainStyledAttributes(attributeSet,
                        R.styleable.CustomCircleProgressView);
        innerRadius = typedArray.getDimensionPixelOffset(
                R.styleable.CustomCircleProgressView_circle_progressbar_inner_radius, 0);
        strokeWidth = typedArray.getDimensionPixelOffset(
                R.styleable.CustomCircleProgressView_circle_progressbar_stroke_width, 10);
        progress = typedArray.getInt(
                R.styleable.CustomCircleProgressView_circle_progressbar_progress, 0);
        // When no color attribute is given, 0 (transparent) is used and onDraw skips the fill
        // circle.
        backgroundColor = typedArray.getColor(
                R.styleable.CustomCircleProgressView_circle_background, 0);
        typedArray.recycle();

        strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setColor(context.getResources().getColor(R.color.c0));
        strokePaint.setAntiAlias(true);

        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(backgroundColor);
        fillPaint.setAntiAlias(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measured sizes are stored because onDraw centres the ring on them.
        viewWidth = measureSize(widthMeasureSpec);
        viewHeight = measureSize(heightMeasureSpec);
        setMeasuredDimension(viewWidth, viewHeight);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * UNSPECIFIED and AT_MOST both ask for (innerRadius + strokeWidth) * 2 and ignore the AT_MOST
     * limit; for example, radius 20 with stroke 10 gives 60. EXACTLY uses the given size.
     */
    private int measureSize(int measureSpec) {
        int mode = MeasureSpec.getMode(measureSpec);
        final int size = MeasureSpec.getSize(measureSpec);
        switch (mode) {
            case MeasureSpec.UNSPECIFIED:
            case MeasureSpec.AT_MOST:
                return (innerRadius + strokeWidth) * 2;
            case MeasureSpec.EXACTLY:
            default:
                return size;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The arc bounds are rebuilt on every draw from the current size, radius and stroke width.
        if (arcBounds == null) {
            arcBounds = new RectF();
        }
        // A stroke is centred on its path, so the path sits at innerRadius + strokeWidth/2 and the
        // stroke spans innerRadius to innerRadius + strokeWidth. Example: a 60x60 view with radius
        // 20 and stroke 10 gives bounds 5..55.
        arcBounds.set(
                viewWidth / 2 - innerRadius - strokeWidth / 2,
                viewHeight / 2 - innerRadius - strokeWidth / 2,
                viewWidth / 2 + innerRadius + strokeWidth / 2,
                viewHeight / 2 + innerRadius + strokeWidth / 2);

        // The fill circle is drawn before the arc, with radius innerRadius + strokeWidth, so it
        // lies behind the arc's whole area.
        if (backgroundColor != 0) {
            canvas.drawCircle(viewWidth / 2, viewHeight / 2, innerRadius + strokeWidth, fillPaint);
        }

        // useCenter is false, so this draws an open arc rather than a wedge joined to the centre.
        canvas.drawArc(
                arcBounds,
                START_ANGLE,
                progress * 360 / 100,
                false,
                strokePaint);
    }

    /**
     * These setters only ask for a redraw, off the UI thread too, with no new measure or layout;
     * the arc bounds follow on the next draw.
     */
    public void setInnerRadius(int radius) {
        this.innerRadius = radius;
        postInvalidate();
    }

    /**
     * The paint is updated as well as the field, because its stroke width was otherwise set only
     * at init.
     */
    public void setStokeWidth(int width) {
        this.strokeWidth = width;
        strokePaint.setStrokeWidth(width);
        postInvalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        postInvalidate();
    }
}
