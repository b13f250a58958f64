/*
 * Draws a circular countdown ring made of a full background circle and a progress arc. The arc
 * runs clockwise from twelve o'clock in proportion to a 0–100 value, with a fixed dot at the top
 * where it starts and a moving dot at its end. Colors and stroke width come from XML attributes,
 * and setIsWarning switches the arc and both dots between the normal and warning colors.
 * setProgress clamps the value and redraws. The geometry uses the size captured in onMeasure, and
 * the arc rectangle is built once on the first draw.
 */
package com.alvabex.feature.fantasy.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import androidx.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.alvabex.feature.fantasy.R;

public class CountDownProgressBar extends View {

    private static final int DEFAULT_BG_COLOR = Color.parseColor("#DDDDDD");
    private static final int DEFAULT_NORMAL_COLOR = Color.parseColor("#009688");
    private static final int DEFAULT_WARNING_COLOR = Color.parseColor("#F44336");

    private int bgColor = DEFAULT_BG_COLOR;
    private int normalColor = DEFAULT_NORMAL_COLOR;
    private int warningColor = DEFAULT_WARNING_COLOR;

    private Paint bgPaint;
    private Paint progressPaint;
    private Paint thumbPaint;

    private float strokeWidth;
    private float progress;

    private RectF arcRect;

    private int viewWidth;
    private int viewHeight;

    public CountDownProgressBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CountDownProgressBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CountDownProgressBar, 0, 0);
            try {
                bgColor = typedArray.getColor(R.styleable.CountDownProgressBar_fantasy_color_bg, DEFAULT_BG_COLOR);
                normalColor = typedArray.getColor(R.styleable.CountDownProgressBar_fantasy_color_normal, DEFAULT_NORMAL_COLOR);
                warningColor = typedArray.getColor(R.styleable.CountDownProgressBar_fantasy_color_warning, DEFAULT_WARNING_COLOR);
                // The fallback 12 is used as a raw pixel value. Without attributes, strokeWidth
                // keeps its field default.
                strokeWidth = typedArray.getDimension(R.styleable.CountDownProgressBar_fantasy_stroke_width, 12);
            } finally {
                typedArray.recycle();
            }
        }

        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        bgPaint = new Paint();
        bgPaint.setColor(bgColor);
        bgPaint.setAntiAlias(true);
        bgPaint.setStyle(Paint.Style.STROKE);
        bgPaint.setStrokeWidth(strokeWidth);

        progressPaint = new Paint();
        progressPaint.setColor(normalColor);
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);

        thumbPaint = new Paint();
        thumbPaint.setColor(normalColor);
        thumbPaint.setAntiAlias(true);
        thumbPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Stores the sizes from the parent specs rather than the measured size, and all drawing
        // geometry uses these values.
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
    }

    /**
     * Changes only the paint colors and requests no redraw, so the new color appears on the next
     * invalidate, such as the next setProgress.
     */
    public void setIsWarning(boolean isWarning) {
        progressPaint.setColor(isWarning ? warningColor : normalColor);
        thumbPaint.setColor(isWarning ? warningColor : normalColor);
    }

    public void setProgress(float progress) {

        // Clamps to 0..100 so the arc never exceeds one full turn; for example, 130 is drawn as
        // 100.
        if (progress < 0) {
            progress = 0;
        }

        if (progress > 100) {
            progress = 100;
        }

        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Built on the first draw from the current size and reused afterwards. It is inset by half
        // the stroke so the stroke stays inside the view.
        if (arcRect == null) {
            arcRect = new RectF(strokeWidth / 2, strokeWidth / 2, viewWidth - strokeWidth / 2, viewHeight - strokeWidth / 2);
        }

        // Example: progress 25 gives a 90 degree sweep.
        float arcAngle = (progress / 100) * 360;

        // draw thumb by progress
        double angleRatio = Math.PI / 180;
        double localAngle = arcAngle * angleRatio;

        // Radius of the stroke's centre line, derived from the width only.
        float radius = (viewWidth - strokeWidth) / 2;

        canvas.drawCircle(viewWidth/2, viewHeight/2, radius, bgPaint);
        // A start angle of -90 begins the arc at the top, and a positive sweep draws clockwise.
        canvas.drawArc(arcRect, -90, arcAngle, false, progressPaint);

        // The angle is measured clockwise from the top, so sin gives x and minus cos gives y
        // because screen y grows downward. At 90 degrees the thumb sits at (centre x + radius,
        // centre y), on the right edge.
        float thumbX = (float) ((viewWidth/2) + radius * Math.sin(localAngle));
        float thumbY = (float) ((viewHeight/2) - radius * Math.cos(localAngle));

        thumbPaint.setStyle(Paint.Style.FILL);
        // Fixed dot at the arc's start point at the top centre, with a diameter equal to the
        // stroke width.
        canvas.drawCircle(viewWidth/2, strokeWidth / 2, strokeWidth / 2, thumbPaint);
        canvas.drawCircle(thumbX, thumbY, strokeWidth / 2, thumbPaint);
    }
}
