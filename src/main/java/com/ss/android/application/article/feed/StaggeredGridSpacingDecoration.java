/*
 * Item decoration that gives every item a bottom gap of mSpacing, and under a
 * StaggeredGridLayoutManager a right gap for every column but the last.
 */
package com.ss.android.application.article.feed;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * Adds spacing between item views laid out by StaggeredGridLayoutManager
 */
public class StaggeredGridSpacingDecoration extends RecyclerView.ItemDecoration {

    /**
     * Gap in pixels, used for both the right and the bottom offset.
     */
    private int mSpacing;

    public StaggeredGridSpacingDecoration(int spacing) {
        mSpacing = spacing;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        if (parent.getLayoutManager() instanceof StaggeredGridLayoutManager) {
            int spanCount = ((StaggeredGridLayoutManager) parent.getLayoutManager()).getSpanCount();
            // only set item view right spacing if it's not the right most one.
            final StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams)view.getLayoutParams();
            // With spanCount 3, span indexes 0 and 1 get right spacing and index 2 gets none, so
            // there is no gap at the right edge.
            if (layoutParams.getSpanIndex() < spanCount - 1) {
                outRect.right = mSpacing;
            }
        }
        // Applied under any layout manager, staggered or not.
        outRect.bottom = mSpacing;
    }
}
