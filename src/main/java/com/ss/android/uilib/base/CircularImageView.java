/*
 * Crops the image to a circle. The bitmap is turned into a BitmapShader scaled like CENTER_CROP,
 * and onDraw paints a circle with that shader, optionally with a border ring round it. Every image
 * setter, a size change and a border width change route through updateShader. updateShader
 * rebuilds the shader, paints, radii and matrix together from the current bitmap and view size.
 * Calls that arrive before initialize only mark a pending setup, which initialize then carries
 * out.
 */
package com.ss.android.uilib.base;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.bv.android.sdk.uilib.R;

public class CircularImageView extends SSImageView {

    /**
     * Fixed scale type: getScaleType reports it and setScaleType ignores changes, since the shader
     * matrix does its own crop.
     */
    private static final ScaleType scaleType = ScaleType.CENTER_CROP;

    private static final Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;

    private final RectF contentRect = new RectF();
    private final RectF viewRect = new RectF();
    private final Matrix shaderMatrix = new Matrix();
    private final Paint bitmapPaint = new Paint();
    private final Paint borderPaint = new Paint();
    private final Paint overlayPaint = new Paint();
    private int borderColor = Color.BLACK;

    private int placeholderColor = Color.BLACK;

    private int defaultBorderColor = Color.BLACK;

    private int borderWidth = 0;

    private Bitmap bitmap;
    private BitmapShader shader;
    private int bitmapWidth;
    private int bitmapHeight;
    private float circleRadius;
    /**
     * Radius of the border stroke's centre line, set so the ring's outer edge touches the view's
     * shorter side.
     */
    private float borderRadius;
    /**
     * ready and pendingSetup carry no initializers, so a value set by an updateShader call during
     * the superclass constructor survives until initialize reads it.
     */
    private boolean ready;
    private boolean pendingSetup;

    private boolean showOverlay;

    private int overlayColor;

    private Resources resources;

    public CircularImageView(Context context) {
        this(context, null, 0);
    }

    public CircularImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircularImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        super.setScaleType(scaleType);
        if (attrs != null) {
            TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.CircularImageView, defStyle, 0);
            borderWidth = attributes.getDimensionPixelSize(R.styleable.CircularImageView_border_width, 0);
            attributes.recycle();
        }
        initialize(context);
    }

    private void initialize(Context context) {
        resources = context.getResources();
        overlayColor = Color.argb(128, 0, 0, 0);
        // Replaces the black default, so the border is white unless setBorderColor changes it.
        borderColor = resources.getColor(R.color.white);
        ready = true;
        if (pendingSetup) {
            updateShader();
            pendingSetup = false;
        }
    }

    @Override
    public ScaleType getScaleType() {
        return scaleType;
    }

    /**
     * Does nothing, so CENTER_CROP stays in force whatever is requested.
     */
    @Override
    public void setScaleType(ScaleType scaleType) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Without a drawable the normal ImageView drawing runs.
        if (getDrawable() == null) {
            super.onDraw(canvas);
            return;
        }
        if (borderWidth <= 0) {
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, circleRadius, bitmapPaint);
        } else {
            // The border is stroked after the image, so it covers the image's rim.
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, circleRadius, bitmapPaint);
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, borderRadius, borderPaint);
        }

        if (showOverlay) {
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, circleRadius, overlayPaint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateShader();
    }

    public int getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(int borderColor) {
        // The same colour skips the repaint.
        if (borderColor == this.borderColor) {
            return;
        }
        this.borderColor = borderColor;
        borderPaint.setColor(this.borderColor);
        invalidate();
    }

    public int getBorderWidth() {
        return borderWidth;
    }

    public void setBorderWidth(int borderWidth) {
        if (borderWidth == this.borderWidth) {
            return;
        }
        this.borderWidth = borderWidth;
        // Width changes the content rectangle and both radii, so the whole setup is rebuilt.
        updateShader();
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        this.bitmap = bitmap;
        updateShader();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Each setter keeps its own bitmap for the shader; a drawable that can't be rendered
        // yields null, and updateShader then returns without change.
        bitmap = toBitmap(drawable);
        updateShader();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        bitmap = toBitmap(getDrawable());
        updateShader();
    }

    private Bitmap toBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        } else if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        try {
            Bitmap bitmap;
            if (drawable instanceof ColorDrawable) {
                // A colour has no intrinsic size, so a small 10 × 10 bitmap filled with it is
                // enough; the matrix scales it up.
                bitmap = Bitmap.createBitmap(10, 10, bitmapConfig);
            } else {
                // Drawables with no intrinsic size report −1, which createBitmap rejects; the
                // catch below turns that into null.
                bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                        bitmapConfig);
            }

            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        } catch (OutOfMemoryError e) {
            return null;
        } catch (Throwable throwable) {
            return null;
        }
    }

    private void updateShader() {
        if (!ready) {
            pendingSetup = true;
            return;
        }
        if (bitmap == null) {
            return;
        }
        shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        bitmapPaint.setShader(shader);

        overlayPaint.setAntiAlias(true);
        overlayPaint.setStyle(Paint.Style.FILL);
        overlayPaint.setColor(overlayColor);

        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(borderColor);
        borderPaint.setStrokeWidth(borderWidth);

        bitmapHeight = bitmap.getHeight();
        bitmapWidth = bitmap.getWidth();

        viewRect.set(0, 0, getWidth(), getHeight());
        // The stroke is centred on this radius, so it spans borderWidth/2 on either side. Example:
        // a 100 × 100 view with borderWidth 4 gives borderRadius 48 and a ring from 46 to 50. It
        // also gives a content rectangle from 4 to 96 and circleRadius 46, so the image meets the
        // ring's inner edge.
        borderRadius = Math.min((viewRect.height() - borderWidth) / 2, (viewRect.width() - borderWidth) / 2);

        contentRect.set(borderWidth, borderWidth, viewRect.width() - borderWidth, viewRect.height() - borderWidth);

        circleRadius = Math.min(contentRect.height() / 2, contentRect.width() / 2);

        updateMatrix();
        invalidate();
    }

    private void updateMatrix() {
        float scale;
        float dx = 0;
        float dy = 0;

        // Resets to identity before the new scale and translation.
        shaderMatrix.set(null);

        // Cross-multiplied aspect check: true when the bitmap is wider than the content, so height
        // sets the scale and the extra width is split on both sides. Example: a 300 × 150 bitmap
        // in a 100 × 100 content area scales by 2/3 to 200 × 100, and dx is −50.
        if (bitmapWidth * contentRect.height() > contentRect.width() * bitmapHeight) {
            scale = contentRect.height() / bitmapHeight;
            dx = (contentRect.width() - bitmapWidth * scale) * 0.5f;
        } else {
            scale = contentRect.width() / bitmapWidth;
            dy = (contentRect.height() - bitmapHeight * scale) * 0.5f;
        }
        shaderMatrix.setScale(scale, scale);

        // Adds 0.5 and truncates each offset, then shifts by borderWidth, because contentRect
        // starts inside the border, not at the view's origin.
        shaderMatrix.postTranslate((int) (dx + 0.5f) + borderWidth, (int) (dy + 0.5f) + borderWidth);

        // Installed on the shader that bitmapPaint already uses, so the next draw picks it up.
        shader.setLocalMatrix(shaderMatrix);
    }
}
