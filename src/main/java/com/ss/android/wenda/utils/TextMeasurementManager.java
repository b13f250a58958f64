package com.ss.android.wenda.utils;

import android.text.StaticLayout;
import android.widget.TextView;

/**
 * Measures a text for a view ahead of drawing: the layout at a given width and its line count.
 */
public class TextMeasurementManager {

    /**
     * The line count is kept with the layout, so callers need not ask the layout again.
     */
    public static class MeasureResult {
        public final StaticLayout layout;
        public final int count;

        MeasureResult(StaticLayout layout, int count) {
            this.layout = layout;
            this.count = count;
        }
    }

    /**
     * A negative width is laid out as 0, which puts every character on its own line.
     */
    public MeasureResult measure(CharSequence text, TextView view, int width) {
        StaticLayout layout = TextLayoutUtils.createLayout(text, view, width);
        return new MeasureResult(layout, layout.getLineCount());
    }
}
