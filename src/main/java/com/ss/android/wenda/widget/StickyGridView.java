/*
 * Measures the grid with an AT_MOST height larger than any real content, so it takes the full
 * height of all its rows instead of scrolling inside a fixed height.
 */
package com.ss.android.wenda.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

public class StickyGridView extends GridView {
    public StickyGridView(Context context) {
        super(context);
    }

    public StickyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 stays within the 30 bits of size a MeasureSpec can hold alongside
        // its mode bits.
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST));
    }
}
