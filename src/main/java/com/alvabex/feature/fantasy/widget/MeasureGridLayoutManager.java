/*
 * Sizes a grid RecyclerView to its content by summing one item height per row. It adds padding and
 * the height of the first item in each row of spanCount items. If the sum fits the parent height,
 * it sets that height, or the full parent height in EXACTLY mode, together with the parent width.
 * Otherwise it falls back to GridLayoutManager's normal measure.
 */
package com.alvabex.feature.fantasy.widget;

import android.content.Context;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

public class MeasureGridLayoutManager extends GridLayoutManager {

    private int[] measuredSize = new int[2];
    /**
     * Own copy of the column count, used to step to the first item of each row.
     */
    private int spanCount;

    public MeasureGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
        this.spanCount = spanCount;
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        int heightMode = View.MeasureSpec.getMode(heightSpec);

        int parentWidth = View.MeasureSpec.getSize(widthSpec);
        int parentHeight = View.MeasureSpec.getSize(heightSpec);

        int height = getPaddingTop() + getPaddingBottom();

        for (int i = 0; i < getItemCount(); i += spanCount) {
            try {
                // If fetching an item throws, the exception is swallowed and measuredSize keeps
                // the previous row's height, which is added again.
                measureItem(recycler, i, View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED), measuredSize);
            } catch (IndexOutOfBoundsException ignored) {
            }

            height += measuredSize[1];
        }
        if (height <= parentHeight) {
            switch (heightMode) {
                case View.MeasureSpec.EXACTLY:
                    height = parentHeight;
                    break;
                default:
                    break;
            }
            setMeasuredDimension(parentWidth, height);
        } else {
            super.onMeasure(recycler, state, widthSpec, heightSpec);
        }
    }

    /**
     * Measures the child with measureChildWithMargins, writes its decorated size plus margins into
     * outDimens, then returns the view to the recycler.
     */
    private void measureItem(RecyclerView.Recycler recycler, int position, int widthSpec, int heightSpec, int[] outDimens) {
        final View view = recycler.getViewForPosition(position);
        if (view != null) {
            measureChildWithMargins(view, 0, 0);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
            if (params != null) {
                outDimens[0] = getDecoratedMeasuredWidth(view) + params.leftMargin + params.rightMargin;
                // Example: a decorated height of 80 with 8 top and 8 bottom margin gives a row
                // height of 96.
                outDimens[1] = getDecoratedMeasuredHeight(view) + params.bottomMargin + params.topMargin;
                recycler.recycleView(view);
            }
        }
    }
}
