package com.ss.android.iconfont;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * Draws one icon-font character, scaled into its bounds less its padding. The icon font itself is
 * not in this build: a character the typeface has no glyph for is drawn as a filled circle in the
 * icon's colour.
 */
public class IconDrawable extends Drawable {

    private final char character;
    private final int width;
    private final int height;
    private final int paddingLeft;
    private final int paddingTop;
    private final int paddingRight;
    private final int paddingBottom;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    IconDrawable(char character, int width, int height, int paddingLeft, int paddingTop,
                 int paddingRight, int paddingBottom, int color, float alpha, Typeface typeface) {
        this.character = character;
        this.width = width;
        this.height = height;
        this.paddingLeft = paddingLeft;
        this.paddingTop = paddingTop;
        this.paddingRight = paddingRight;
        this.paddingBottom = paddingBottom;
        paint.setColor(color);
        // Scales the colour's own alpha. Example: a colour with alpha 0x80 and alpha 0.5 gives 64.
        paint.setAlpha(Math.round(Color.alpha(color) * alpha));
        paint.setTypeface(typeface);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public char getCharacter() {
        return character;
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        int left = bounds.left + paddingLeft;
        int top = bounds.top + paddingTop;
        int right = bounds.right - paddingRight;
        int bottom = bounds.bottom - paddingBottom;
        // The icon is square, sized by the smaller padded side. Example: 48x32 bounds with 4
        // padding all round leaves 40x24, so the size is 24.
        float size = Math.min(right - left, bottom - top);
        // Nothing is drawn when the padding uses up the bounds.
        if (size <= 0) {
            return;
        }
        float cx = (left + right) / 2f;
        float cy = (top + bottom) / 2f;
        String text = String.valueOf(character);
        if (paint.hasGlyph(text)) {
            paint.setTextSize(size);
            Paint.FontMetrics metrics = paint.getFontMetrics();
            // Ascent is negative, so shifting the baseline by half of (ascent + descent) centres
            // the glyph on cy.
            canvas.drawText(text, cx, cy - (metrics.ascent + metrics.descent) / 2f, paint);
        } else {
            // Without the glyph, a circle as wide as the icon is drawn.
            canvas.drawCircle(cx, cy, size / 2f, paint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        // This replaces the whole alpha, including the one built from colour and alpha.
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Always reported as translucent, whatever the colour.
        return PixelFormat.TRANSLUCENT;
    }
}
