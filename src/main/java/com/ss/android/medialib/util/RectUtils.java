package com.ss.android.medialib.util;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

public class RectUtils {
    /** Rotates rect in place by orientation degrees about the centre of bounds. */
    public static void rotateRectForOrientation(int orientation, Rect bounds, Rect rect) {
        // For example, orientation 90 with bounds (0,0,100,100) turns rect (0,0,10,20) into
        // (80,0,100,10). mapRect keeps the bounding box, so angles that are not multiples of 90
        // enlarge the rect.
        Matrix matrix = new Matrix();
        matrix.setRotate(orientation, bounds.exactCenterX(), bounds.exactCenterY());
        RectF rectF = new RectF(rect);
        matrix.mapRect(rectF);
        // Edges are rounded to the nearest pixel.
        rect.set(Math.round(rectF.left), Math.round(rectF.top), Math.round(rectF.right), Math.round(rectF.bottom));
    }
}
