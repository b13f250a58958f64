package com.ss.android.wenda.utils;

import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.widget.TextView;

/**
 * Lays text out the way a TextView would, for views that break lines before they are drawn.
 */
public class TextLayoutUtils {

    /**
     * Uses the view's paint, spacing and font padding so the breaks match the TextView; a negative
     * width is laid out at 0.
     */
    public static StaticLayout createLayout(CharSequence text, TextView view, int width) {
        return new StaticLayout(text, view.getPaint(), Math.max(width, 0), Layout.Alignment.ALIGN_NORMAL,
                view.getLineSpacingMultiplier(), view.getLineSpacingExtra(), view.getIncludeFontPadding());
    }

    /**
     * How many characters must go from the end of the line [lineStart, lineEnd) so that the line
     * and appendStr together fit in width.
     */
    public static int getTrimLength(TextPaint paint, String appendStr, CharSequence text, int lineStart,
            int lineEnd, int width) {
        float appendWidth = paint.measureText(appendStr);
        int trim = 0;
        // Drops one character and measures again each round; a line that cannot fit even when
        // empty gives lineEnd - lineStart.
        while (lineEnd - trim > lineStart
                && paint.measureText(text, lineStart, lineEnd - trim) + appendWidth > width) {
            trim++;
        }
        return trim;
    }
}
