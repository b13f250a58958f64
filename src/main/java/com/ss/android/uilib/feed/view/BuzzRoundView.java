/*
 * An image view that draws its bitmap as a circle filled through a BitmapShader, or as a plain
 * centered bitmap, depending on a styled attribute. Each image setter converts the image to a
 * bitmap and calls updateShader. That method fits a radius and a square draw rectangle to the view
 * size and rebuilds the shader; updateMatrix then shrinks oversized bitmaps and centers them.
 * Shader updates requested before initPaints has run are deferred by a flag and replayed there.
 * Only CENTER_CROP is accepted as the scale type.
 */
package com.ss.android.uilib.feed.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bv.android.sdk.uilib.R;
import com.bytedance.common.utility.Logger;

public class BuzzRoundView extends SimpleRoundView {

    private final static String TAG = "BuzzRoundView";
    private static final ImageView.ScaleType DEFAULT_SCALE_TYPE = ImageView.ScaleType.CENTER_CROP;

    private final Rect drawRect = new Rect();
    private final Matrix matrix = new Matrix();
    private final Paint paint = new Paint();
    /**
     * From normal_or_circle, default true: true draws a shader-filled circle, false draws the
     * bitmap centered at its own size.
     */
    private boolean circle;

    private Bitmap bitmap;
    private BitmapShader shader;
    private int bitmapWidth;
    private int bitmapHeight;
    private float radius;
    private ColorFilter colorFilter;
    /**
     * initialized turns true in initPaints. Until then updateShader only sets pendingUpdate, so
     * the work is replayed once the paints exist.
     */
    private boolean initialized;
    private boolean pendingUpdate;

    public BuzzRoundView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        final TypedArray a =
                context.obtainStyledAttributes(attrs, R.styleable.CircleImageView);
        circle = a.getBoolean(R.styleable.CircleImageView_normal_or_circle, true);
        a.recycle();
    }

    @Override
    protected void initPaints() {
        super.initPaints();
        // super is called directly because this class's own setScaleType ignores every value.
        super.setScaleType(DEFAULT_SCALE_TYPE);
        initialized = true;

        if (pendingUpdate) {
            updateShader();
            pendingUpdate = false;
        }
    }

    @Override
    public ScaleType getScaleType() {
        return DEFAULT_SCALE_TYPE;
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        // Other scale types are only logged and dropped, so getScaleType keeps reporting
        // CENTER_CROP.
        if (scaleType != DEFAULT_SCALE_TYPE) {
            Logger.debug(TAG, String.format("ScaleType %s not supported.", scaleType));
        }
    }

    @Override
    public void setAdjustViewBounds(boolean adjustViewBounds) {
        if (adjustViewBounds) {
            Logger.debug(TAG, "adjustViewBounds not supported.");
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        String id = "" + BuzzRoundView.this.hashCode();
        if (bitmap != null) {
            if (circle) {
                Logger.debug(TAG, "id onDraw bitmap circle "+id);
                // The paint carries the bitmap shader, so the circle is filled with the scaled,
                // centered bitmap.
                canvas.drawCircle(getWidth() / 2.0f, getHeight() / 2.0f, radius, paint);
            } else {
                Logger.debug(TAG, "id onDraw bitmap normal "+id);
                canvas.drawBitmap(bitmap, (float) (getWidth() - bitmapWidth) / 2.0f, (float) (getHeight() - bitmapHeight) / 2.0f, paint);
            }
        } else if (getDrawable() != null) {
            Logger.debug(TAG, "id onDraw drawable "+id);
            // When no bitmap was obtained, the drawable is drawn into drawRect, the square around
            // the circle.
            getDrawable().setBounds(drawRect);
            getDrawable().draw(canvas);
        } else {
            Logger.debug(TAG, "id onDraw nothing "+id);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new size changes the radius and the centering, so the shader is rebuilt.
        updateShader();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        bitmap = bm;
        updateShader();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        bitmap = drawableToBitmap(drawable);
        updateShader();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        bitmap = drawableToBitmap(getDrawable());
        updateShader();
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        // A null URI clears the bitmap.
        bitmap = (uri != null) ? drawableToBitmap(getDrawable()) : null;
        updateShader();
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        // Passing the same filter object again is a no-op and avoids a redraw.
        if (cf == colorFilter) {
            return;
        }

        colorFilter = cf;
        paint.setColorFilter(colorFilter);
        invalidate();
    }

    private void updateShader() {
        if (!initialized) {
            pendingUpdate = true;
            return;
        }

        // The work is skipped only when both sides are 0, as before the first layout; if just one
        // side is 0, it still runs.
        if (getWidth() == 0 && getHeight() == 0) {
            return;
        }

        float width = getWidth() / 2.0f;
        float height = getHeight() / 2.0f;
        // The radius is half the shorter side. A 200x120 view gives center 100,60 and radius 60,
        // so drawRect runs from 40,0 to 160,120.
        radius = Math.min(width, height);
        // When either active flag is set, fillRadius replaces the fitted radius.
        if (isActive || isActiveTmp) {
            radius = fillRadius;
        }

        drawRect.set(
                (int) (width - radius),
                (int) (height - radius),
                (int) (width + radius),
                (int) (height + radius));
        if (bitmap == null) {
            // Without a bitmap the updated drawRect is all the drawable fallback needs, so the
            // shader steps are skipped.
            invalidate();
            return;
        }

        // CLAMP repeats edge pixels beyond the bitmap, so a bitmap smaller than the circle shows
        // stretched edges rather than tiles.
        shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

        paint.setAntiAlias(true);
        paint.setShader(shader);

        bitmapHeight = bitmap.getHeight();
        bitmapWidth = bitmap.getWidth();

        updateMatrix();
        invalidate();
    }

    private void updateMatrix() {
        float scale;

        // 位图宽高都不超过圆的直径时不缩放
        Logger.debug(TAG, "updateShaderMatrix");
        // Scale is the diameter over the shorter side, so the bitmap covers the circle. With
        // radius 60 (diameter 120), a 400x300 bitmap gets 120/300 = 0.4 and becomes 160x120.
        if (bitmapWidth > (int) (radius * 2.f) || bitmapHeight > (int) (radius * 2.f)) {
            if (bitmapWidth > bitmapHeight) {
                scale = (int) (radius * 2.f) / (float) bitmapHeight;
            } else {
                scale = (int) (radius * 2.f) / (float) bitmapWidth;
            }
            Logger.debug(TAG, "updateShaderMatrix scale "+scale);
            // Scaling about the bitmap's own center keeps that point fixed, so the translation
            // below centers the scaled bitmap as well.
            matrix.setScale(scale, scale, bitmapWidth / 2, bitmapHeight / 2);
        } else {
            matrix.set(null);
        }

        // For a 200x120 view and a 400x300 bitmap, dx is -100 + 0.5 and dy is -90 + 0.5, which
        // moves the bitmap's center onto the view's center.
        float dx = (float) (getWidth() - bitmapWidth) / 2.0f + 0.5f;
        float dy = (float) (getHeight() - bitmapHeight) / 2.0f + 0.5f;
        Logger.debug(TAG, "updateShaderMatrix trans x "+dx+"  y "+dy);
        matrix.postTranslate(dx, dy);

        shader.setLocalMatrix(matrix);
    }
}
