/*
 * A RecyclerView whose bottom fading edge always has zero strength, so when vertical fading edges
 * are enabled only the top edge fades.
 */
package com.alvabex.feature.fantasy.widget;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * 支持上半部渐隐，下半部不渐隐的RecyclerView
 */
public class TopFadingRecyclerView extends RecyclerView {
    public TopFadingRecyclerView(Context context) {
        super(context);
    }

    public TopFadingRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TopFadingRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Zero strength turns off the bottom fade whatever the scroll position.
     */
    @Override
    protected float getBottomFadingEdgeStrength() {
        return 0;
    }

}
