package com.ss.android.media.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

/**
 * Drawables the video maker draws in code.
 */
public class DrawableUtils {

    /** A magnifier (ring and handle) of the given colour resource, sizeDp wide and high. */
    public static Drawable createSearchIcon(Context context, int colorRes, float sizeDp) {
        // Converts dp to px, rounded to nearest: 24 dp at density 2.0 gives 48 px.
        final int size = (int) (sizeDp * context.getResources().getDisplayMetrics().density + 0.5f);
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(context.getResources().getColor(colorRes));
        paint.setStyle(Paint.Style.STROKE);
        // The stroke is an eighth of the size, at least 1 px: 48 px gives 6.
        paint.setStrokeWidth(Math.max(1f, size / 8f));
        Drawable drawable = new Drawable() {
            @Override
            public void draw(Canvas canvas) {
                // The ring's centre at 42% and radius at 35% keep the ring and half its stroke
                // inside the bounds. At 48 px the left edge sits at 20.16 - 16.8 - 3 = 0.36.
                float r = size * 0.35f;
                float c = size * 0.42f;
                canvas.drawCircle(c, c, r, paint);
                // 0.707 is about cos 45°, so the handle starts on the ring's lower-right diagonal
                // and runs to the corner.
                float h = c + r * 0.707f;
                canvas.drawLine(h, h, size, size, paint);
            }

            @Override
            public void setAlpha(int alpha) {
                paint.setAlpha(alpha);
            }

            @Override
            public void setColorFilter(ColorFilter colorFilter) {
                paint.setColorFilter(colorFilter);
            }

            @Override
            public int getOpacity() {
                // Only strokes are drawn, so the rest stays transparent.
                return PixelFormat.TRANSLUCENT;
            }

            @Override
            public int getIntrinsicWidth() {
                return size;
            }

            @Override
            public int getIntrinsicHeight() {
                return size;
            }
        };
        // Bounds are set here so the drawable can be used without a later setBounds.
        drawable.setBounds(0, 0, size, size);
        return drawable;
    }

    /** A 16 dp check box: a filled green square when selected, a grey outline when not. */
    public static Drawable createCheckboxDrawable(Context context) {
        // Truncated rather than rounded: 16 dp at density 1.5 gives 24 px and a 3 px stroke.
        int size = (int) (16 * context.getResources().getDisplayMetrics().density);
        int stroke = Math.max(1, size / 8);
        GradientDrawable checked = new GradientDrawable();
        checked.setColor(0xFF2E7D32);
        checked.setStroke(stroke, 0xFF2E7D32);
        checked.setSize(size, size);
        GradientDrawable unchecked = new GradientDrawable();
        unchecked.setColor(0x00000000);
        unchecked.setStroke(stroke, 0xFF9E9E9E);
        unchecked.setSize(size, size);
        StateListDrawable drawable = new StateListDrawable();
        // A StateListDrawable takes the first state that matches. The empty state matches
        // everything, so it must be added last.
        drawable.addState(new int[]{android.R.attr.state_selected}, checked);
        drawable.addState(new int[0], unchecked);
        return drawable;
    }
}
