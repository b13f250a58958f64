/*
 * An image view whose onDraw paints only a circular ring, not the parent's drawing, and only while
 * both active flags are true. The ring uses a sweep gradient running from the start color to the
 * end color and back. The constructor reads the ring width, colors, mode flags and ratio from
 * attributes, then builds the paints. onSizeChanged derives the radii that onDraw uses. Shaders
 * are created on the first draw and then reused.
 */
package com.ss.android.uilib.feed.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.bv.android.sdk.uilib.R;
import com.bytedance.common.utility.Logger;
import com.ss.android.uilib.base.SSImageView;

public class SimpleRoundView extends SSImageView {
    private static final String TAG = "SimpleRoundView";
    protected static final Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;

    //imageViewRadius
    protected float fillRadius;
    //用于ring的 which is outside than the imageView edge
    protected float strokeRadius;
    //strokeWidth
    private float strokeWidth;
    /**
     * Divides the half-size into the band width, e.g. a 100x80 view gives realWidth 40,
     * strokeWidth 8, strokeRadius 36 and fillRadius 32.
     */
    private float ratio = 5;

    /**
     * Degrees the canvas is turned about the centre before the gradient arc is drawn, which moves
     * the sweep's 0° seam away from the 3 o'clock position.
     */
    private float rotation = -45;

    private float ringWidth = 0;

    private int startColor = 0;
    private int endColor = 0;
    private int[] gradientColors = new int[]{};

    private int solidColor = Color.parseColor("#FFFFFF");
    private int[] solidColors = new int[]{};

    private Paint arcPaint;
    private Paint fillPaint;
    private Shader arcShader;
    private Shader fillShader;

    public SimpleRoundView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundView);
        // Sets arcPaint's stroke width; fillPaint's width is replaced by strokeWidth on the first
        // fill draw.
        ringWidth = a.getDimension(R.styleable.RoundView_progress_ring_width, dpToPx(getContext(), 2));
        startColor = a.getColor(R.styleable.RoundView_progress_ring_start_color, Color.parseColor("#f90aa9"));
        endColor = a.getColor(R.styleable.RoundView_progress_ring_end_color, Color.parseColor("#931c80"));
        isStroke = a.getBoolean(R.styleable.RoundView_fill_or_stroke, true);
        drawArc = a.getBoolean(R.styleable.RoundView_draw_arc, true);
        ratio = a.getFloat(R.styleable.RoundView_ratio, 5);
        a.recycle();
        // Must run after the attribute reads, because it captures the colors and isStroke.
        initPaints();
    }

    protected void initPaints() {
        // Repeating startColor at the end makes the sweep wrap back to its first color at 360°, so
        // no hard edge shows.
        gradientColors = new int[]{startColor, endColor, startColor};
        // In fill mode the arc paint fills a disc of fillRadius instead of stroking a ring.
        Paint.Style edgeStyle = isStroke ? Paint.Style.STROKE : Paint.Style.FILL;
        arcPaint = new Paint();
        arcPaint.setAntiAlias(true);
        arcPaint.setStyle(edgeStyle);
        arcPaint.setStrokeCap(Paint.Cap.BUTT);
        arcPaint.setStrokeWidth(ringWidth);

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.STROKE);
        fillPaint.setStrokeWidth(ringWidth);

        // Two equal colors make the sweep uniform, giving a plain solid band.
        solidColors = new int[]{solidColor, solidColor};

    }

    // Radii derive from the smaller half-dimension; the ring width is that half divided by ratio.
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Each half uses integer division before the min, so a 101-pixel side counts as 50.
        float realWidth = Math.min(getWidth() / 2, getHeight() / 2);
        strokeWidth = realWidth / ratio;
        strokeRadius = realWidth - strokeWidth / 2;
        fillRadius = realWidth - strokeWidth;
    }

    protected boolean isActive = true;
    protected boolean isActiveTmp = true;
    protected boolean isStroke = true;
    protected boolean drawArc = true;

    @SuppressLint("DrawAllocation")
    @Override
    public void onDraw(Canvas canvas) {
        float cx = getWidth() / 2;
        float cy = getHeight() / 2;
        // Either flag being false skips all drawing for this frame.
        if (!isActive || !isActiveTmp) {
            Logger.debug(TAG, "onDraw active " + isActive + " activeTmp " + isActiveTmp);
            return;
        }
        Logger.debug(TAG, "onDraw active");
        if (drawArc) {
            // The centre is fixed when the shader is built, and later size changes do not rebuild
            // it.
            if (arcShader == null) {
                arcShader = new SweepGradient(cx, cy, gradientColors, null);
                arcPaint.setShader(arcShader);
            }
            // Stroke mode draws a ringWidth stroke at strokeRadius; fill mode draws a disc of
            // fillRadius.
            float channel = isStroke ? strokeRadius : fillRadius;
            RectF arcOval = new RectF(cx - channel, cy - channel, cx + channel, cy + channel);
            canvas.save();
            canvas.rotate(rotation, cx, cy);
            // A 360° sweep with useCenter false yields the full circle.
            canvas.drawArc(arcOval, 0, 360, false, arcPaint);
            canvas.restore();
        }
        if (!isStroke) {
            Logger.debug(TAG, "onDraw fill");
            if (fillShader == null) {
                fillShader = new SweepGradient(cx, cy, solidColors, null);
                fillPaint.setShader(fillShader);
                fillPaint.setStrokeWidth(strokeWidth);
            }
            // Centred on strokeRadius with width strokeWidth, the band covers fillRadius out to
            // the view's half-size, just outside the disc.
            RectF rectF = new RectF(cx - strokeRadius, cy - strokeRadius, cx + strokeRadius, cy + strokeRadius);
            canvas.drawArc(rectF, 0, 360, false, fillPaint);
        }
    }

    /**
     * The cast truncates, so 2.6 pixels becomes 2.
     */
    protected int dpToPx(Context context, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    protected Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        // Returns the drawable's own bitmap, with no new bitmap created.
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        try {
            Bitmap bitmap;
            if (drawable instanceof ColorDrawable) {
                // A ColorDrawable has no intrinsic size, so a 2x2 bitmap is filled with its color
                // instead.
                bitmap = Bitmap.createBitmap(2, 2, bitmapConfig);
            } else {
                bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), bitmapConfig);
            }

            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        } catch (Exception e) {
            Logger.debug(TAG, "getBitmapFromDrawable fail type " + drawable.getClass().getSimpleName());
            return null;
        }
    }


}
