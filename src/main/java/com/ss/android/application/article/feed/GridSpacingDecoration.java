/*
 * Adds spacing between grid items: items one span wide get a right gap, except in the last column,
 * and every such item gets a bottom gap.
 */
package com.ss.android.application.article.feed;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    private int mSpacing;

    public GridSpacingDecoration(int spacing) {
        mSpacing = spacing;
    }

    /**
     * Draws nothing extra; the spacing comes only from item offsets.
     */
    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
    }

    /**
     * Only GridLayoutManager is handled; other layouts keep the zero offsets set by super, and
     * items wider than one span get no gap. With spanCount 3, span indices 0 and 1 get right =
     * mSpacing, index 2 gets none, and all three get bottom = mSpacing.
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        if (parent.getLayoutManager() instanceof GridLayoutManager) {
            int spanCount = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
            GridLayoutManager.LayoutParams layoutParams = (GridLayoutManager.LayoutParams) view.getLayoutParams();
            int position = layoutParams.getSpanIndex();
            int spanSize = layoutParams.getSpanSize();

            if (spanSize == 1) {
                if (position < spanCount - 1) {
                    outRect.right = mSpacing;
                }
                outRect.bottom = mSpacing;
            }
        }
    }
}
