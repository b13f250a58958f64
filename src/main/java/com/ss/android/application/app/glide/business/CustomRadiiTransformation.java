package com.ss.android.application.app.glide.business;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.util.Arrays;

/**
 * Rounds each corner by its own radius: the eight values of {@link Path#addRoundRect(RectF,
 * float[], Path.Direction)}, top-left first, clockwise.
 */
public class CustomRadiiTransformation extends BitmapTransformation {
    /**
     * There must be at least eight values; Path.addRoundRect throws ArrayIndexOutOfBoundsException
     * on fewer.
     */
    private final float[] radii;

    public CustomRadiiTransformation(Context context, float[] radii) {
        super(context);
        // The array is kept by reference, so changing it later changes both the drawing and the
        // cache id.
        this.radii = radii;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
        int width = source.getWidth();
        int height = source.getHeight();
        // The result keeps the source size; outWidth and outHeight are not used.
        Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        Path path = new Path();
        path.addRoundRect(new RectF(0, 0, width, height), radii, Path.Direction.CW);
        new Canvas(result).drawPath(path, paint);
        return result;
    }

    @Override
    public String getId() {
        // The values are part of the id, so different radii get separate cache entries.
        return "CustomRadiiTransformation" + Arrays.toString(radii);
    }
}
