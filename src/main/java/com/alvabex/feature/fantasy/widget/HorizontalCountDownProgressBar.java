/*
 * Draws a horizontal bar from up to three drawables taken from a LayerDrawable attribute:
 * background, secondary progress and progress. Each layer is drawn at full view size but clipped
 * to a rounded rectangle whose width is that layer's percentage of the view width, so the layers
 * stack with progress on top. Progress values and corner radius come from XML and can be changed
 * later, but the setters only redraw once the view has a size. Drawable bounds are refreshed in
 * onMeasure.
 */
package com.alvabex.feature.fantasy.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import androidx.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.alvabex.feature.fantasy.R;

import java.util.Arrays;

/**
 * A horizontal progress bar showing progress between 0 and 100
 */
public class HorizontalCountDownProgressBar extends View {

    private Drawable backgroundDrawable;
    private Drawable progressDrawable;
    private Drawable secondaryProgressDrawable;

    /**
     * Percentage of the full width on a 0 to 100 scale; setProgress does not clamp it.
     */
    private double progress;
    private double secondaryProgress;

    private Path clipPath;

    /**
     * Holds eight values, an x and a y radius for each of the four corners, as Path.addRoundRect
     * expects; all are set to the same radius.
     */
    private float[] radii = new float[8];

    private RectF rect = new RectF();

    public HorizontalCountDownProgressBar(Context context) {
        super(context);
        initAttrs(context, null, 0, 0);
    }

    public HorizontalCountDownProgressBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context, attrs, 0, 0);
    }

    public HorizontalCountDownProgressBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(context, attrs, defStyleAttr, 0);
    }

    public HorizontalCountDownProgressBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAttrs(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * progressDrawable is a LayerDrawable with background, progress and secondary progress layers;
     * the drawn width of each layer is computed from its progress value
     */
    private void initAttrs(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        clipPath = new Path();

        // When attrs is null, defaults from defStyleAttr or defStyleRes can still supply values.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.HorizontalCountDownProgressBar, defStyleAttr, defStyleRes);
        if (typedArray != null) {
            progress = typedArray.getFloat(R.styleable.HorizontalCountDownProgressBar_h_progress_value, 0);
            secondaryProgress = typedArray.getFloat(R.styleable.HorizontalCountDownProgressBar_h_second_progress_value, 0);

            Drawable drawable = typedArray.getDrawable(R.styleable.HorizontalCountDownProgressBar_h_progress_drawable);
            // A drawable that is not a LayerDrawable is ignored, leaving all three layers null. A
            // layer id missing from the LayerDrawable leaves just that layer null, and null layers
            // are skipped when drawing.
            if (drawable instanceof LayerDrawable) {
                LayerDrawable layerDrawable = (LayerDrawable) drawable;
                backgroundDrawable = layerDrawable.findDrawableByLayerId(android.R.id.background);
                progressDrawable = layerDrawable.findDrawableByLayerId(android.R.id.progress);
                secondaryProgressDrawable = layerDrawable.findDrawableByLayerId(android.R.id.secondaryProgress);
            }

            float radius = typedArray.getDimension(R.styleable.HorizontalCountDownProgressBar_h_progress_radius, 0);
            Arrays.fill(radii, radius);

            typedArray.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Every layer is sized to the whole view, and the visible part comes from clipping in
        // drawLayer, not from the bounds.
        setBound(backgroundDrawable);
        setBound(progressDrawable);
        setBound(secondaryProgressDrawable);
    }

    private void setBound(Drawable drawable) {
        if (drawable != null) {
            drawable.setBounds(0, 0, getMeasuredWidth(), getMeasuredHeight());
        }
    }

    public double getProgress() {
        return progress;
    }

    public void setProgress(double newProgress) {
        // An exact comparison skips work when the value is unchanged. Before the view has a size
        // only the value is stored, and the first draw uses it.
        if (this.progress != newProgress) {
            this.progress = newProgress;
            if (getWidth() > 0 && getHeight() > 0) {
                invalidate();
            }
        }
    }

    public double getSecondaryProgress() {
        return secondaryProgress;
    }

    public void setSecondaryProgress(double newSecondaryProgress) {
        if (this.secondaryProgress != newSecondaryProgress) {
            this.secondaryProgress = newSecondaryProgress;
            if (getWidth() > 0 && getHeight() > 0) {
                invalidate();
            }
        }
    }

    public float getRadius() {
        // Returns the first of the eight equal corner radii.
        return radii[0];
    }

    public void setRadius(float radius) {
        Arrays.fill(radii, radius);
        if (getWidth() > 0 && getHeight() > 0) {
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The order matters: the background at 100 percent comes first, then the secondary layer,
        // then the primary progress on top so it stays visible.
        drawLayer(canvas, backgroundDrawable, 100);
        drawLayer(canvas, secondaryProgressDrawable, secondaryProgress);
        drawLayer(canvas, progressDrawable, progress);
    }

    private void drawLayer(Canvas canvas, Drawable drawable, double lengthScale) {
        if (canvas == null || drawable == null) {
            return;
        }

        clipPath.reset();
        // Example: lengthScale 40 on a 300 px wide view clips to 120 px, while 0 gives an empty
        // clip that shows nothing.
        float landScale = (float) (lengthScale * getWidth() / 100);
        rect.set(0, 0, landScale, getHeight());
        clipPath.addRoundRect(rect, radii, Path.Direction.CW);
        clipPath.close();

        // The save and restoreToCount pair confines the clip to this layer, so the next layer
        // starts on an unclipped canvas.
        int clipCnt = canvas.save();
        canvas.clipPath(clipPath);

        drawable.draw(canvas);

        canvas.restoreToCount(clipCnt);
    }
}
