/*
 * Static helpers that decode bitmaps from files or resources without density scaling, and produce
 * flipped or rotated copies kept at the source's original size.
 */
package com.ss.android.medialib.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class BitmapUtils {
    /**
     * Throws on a null context, returns null for a null or empty path, and otherwise decodes the
     * file; the context plays no part in decoding.
     */
    public static Bitmap getFilterImage(Context context, String file) {
        if (context == null) {
            throw new NullPointerException("context could not be null");
        }

        if (TextUtils.isEmpty(file)) {
            return null;
        }

        return decodeFromFile(context, file);
    }

    public static List<Bitmap> getBrushImages(Context context) {
        if (context == null) {
            throw new NullPointerException("context could not be null");
        }
        // Always returns a new empty list.
        List<Bitmap> items = new ArrayList<Bitmap>();
        return items;
    }

    public static Bitmap decodeFromRaw(Context context, int src) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // 不要进行缩放
        options.inScaled = false;
        return BitmapFactory.decodeResource(context.getResources(),
                src, options);
    }

    public static Bitmap decodeFromFile(Context context, String src) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // 不要进行缩放
        options.inScaled = false;
        return BitmapFactory.decodeFile(src, options);
    }

    public static Bitmap convert(Bitmap src, int angle, boolean flipH, boolean flipV) {
        if (src == null) {
            throw new NullPointerException("Bitmap null");
        }
        int newBitmapHeight = src.getHeight();
        int newBitmapWidth = src.getWidth();

        // The output keeps the source's width and height whatever the angle.
        Bitmap newBitmap = Bitmap.createBitmap(newBitmapWidth, newBitmapHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newBitmap);
        Matrix matrix = new Matrix();
        // 仅支持水平翻转和垂直翻转
        if (flipH) {
            matrix.postScale(-1, 1);
        }
        if (flipV) {
            matrix.postScale(1, -1);
        }
        // Flips take effect before the rotation, because postRotate is appended after the earlier
        // postScale calls.
        matrix.postRotate(angle);
        Bitmap destBitmap = Bitmap.createBitmap(
                src,
                0, 0,
                src.getWidth(), src.getHeight(),
                matrix, true);
        // The transformed bitmap is stretched to fill the output. For example, a 200x100 source
        // rotated 90 degrees gives a 100x200 intermediate that is squeezed back into 200x100.
        canvas.drawBitmap(destBitmap,
                new Rect(0, 0, destBitmap.getWidth(), destBitmap.getHeight()),
                new Rect(0, 0, newBitmapWidth, newBitmapHeight), null);
        // The intermediate is recycled only after drawing, because the canvas reads its pixels
        // during drawBitmap.
        if (!destBitmap.isRecycled()) {
            destBitmap.recycle();
        }
        return newBitmap;
    }
}
