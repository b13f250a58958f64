package com.alvabex.feature.fantasy.feature.question;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

/**
 * Draws its text as a badge: a rounded box of the given height in dp, the text inside at half that
 * height, centred on the line.
 */
public class TextBadgeSpan extends ReplacementSpan {
    /**
     * White at about 20% opacity (alpha 0x33), drawn behind the text.
     */
    private static final int BADGE_COLOR = 0x33FFFFFF;

    private final float height;
    private final float padding;
    private final float textSize;

    public TextBadgeSpan(Context context, int heightDp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Example: 20 dp at density 2 gives a 40 px box, 20 px text and about 13.3 px padding each
        // side.
        this.height = heightDp * density;
        this.textSize = height / 2;
        this.padding = height / 3;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // A copy, so the line's paint keeps its own size and colour.
        Paint badgePaint = new Paint(paint);
        badgePaint.setTextSize(textSize);
        // Text width plus padding on both sides. fm is left unchanged, so the line does not grow
        // for the badge.
        return Math.round(badgePaint.measureText(text, start, end) + 2 * padding);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom,
                     Paint paint) {
        Paint badgePaint = new Paint(paint);
        badgePaint.setTextSize(textSize);
        float width = badgePaint.measureText(text, start, end) + 2 * padding;
        float centerY = (top + bottom) / 2f;
        // Saved so the text is drawn in the line's colour after the box.
        int color = badgePaint.getColor();
        badgePaint.setColor(BADGE_COLOR);
        canvas.drawRoundRect(new RectF(x, centerY - height / 2, x + width, centerY + height / 2),
                height / 2, height / 2, badgePaint);
        badgePaint.setColor(color);
        Paint.FontMetrics metrics = badgePaint.getFontMetrics();
        // ascent is negative, so this puts the middle of the text's ascent-to-descent box on
        // centerY.
        float baseline = centerY - (metrics.ascent + metrics.descent) / 2;
        canvas.drawText(text, start, end, x + padding, baseline, badgePaint);
    }
}
