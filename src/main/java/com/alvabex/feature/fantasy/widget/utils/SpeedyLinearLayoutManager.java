package com.alvabex.feature.fantasy.widget.utils;

import android.content.Context;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A LinearLayoutManager whose smooth scrolls take the set number of milliseconds per inch.
 */
public class SpeedyLinearLayoutManager extends LinearLayoutManager {

    /**
     * Milliseconds to scroll one inch; lower is faster. 25 until setSpeed is called.
     */
    private float millisPerInch = 25f;

    public SpeedyLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    /**
     * Applies to smooth scrolls started afterwards.
     */
    public void setSpeed(float millisPerInch) {
        this.millisPerInch = millisPerInch;
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // Time per pixel: at 25 ms per inch on a 480 dpi screen, one pixel takes about
                // 0.052 ms.
                return millisPerInch / displayMetrics.densityDpi;
            }
        };
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }
}
