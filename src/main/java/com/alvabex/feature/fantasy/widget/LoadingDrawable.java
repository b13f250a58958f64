package com.alvabex.feature.fantasy.widget;

import android.content.Context;
import android.view.View;

import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

/**
 * The spinning arc of a loading view, drawn by androidx's CircularProgressDrawable.
 */
public class LoadingDrawable extends CircularProgressDrawable {

    /** Size 0 is the large spinner, 1 the default one. */
    public static final int LARGE = 0;

    public LoadingDrawable(Context context, View parent) {
        super(context);
    }

    /**
     * Any size other than LARGE gives the default spinner.
     */
    public void setSize(int size) {
        setStyle(size == LARGE ? CircularProgressDrawable.LARGE : CircularProgressDrawable.DEFAULT);
    }

    /** The part of the circle the arc covers, from start to end as fractions of a turn. */
    public void setTrimRange(float start, float end) {
        // Fractions of a turn: 0 to 0.75 draws three quarters of the circle.
        setStartEndTrim(start, end);
    }

    public void setScale(float scale) {
        // Scales only the arrow at the arc's end, not the spinner.
        setArrowScale(scale);
    }
}
