/*
 * Sizes a linear RecyclerView to its content. Each item is fetched, measured and recycled, sizes
 * are summed along the orientation, and the cross size comes from the first item. On each axis an
 * EXACTLY spec replaces the computed value with the given size, while AT_MOST and UNSPECIFIED keep
 * the content size. The result goes straight to setMeasuredDimension with no fallback to the base
 * measure.
 */
package com.alvabex.feature.fantasy.widget;

import android.content.Context;
import android.graphics.Rect;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public class MeasureLinearLayoutManager extends LinearLayoutManager {

    /**
     * Reused buffer for the last measured item's width and height. An item whose fetch throws
     * leaves the previous values in place.
     */
    private int[] measuredSize = new int[2];


    public MeasureLinearLayoutManager(Context context) {
        super(context);
    }

    public MeasureLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        int widthMode = View.MeasureSpec.getMode(widthSpec);
        int heightMode = View.MeasureSpec.getMode(heightSpec);
        int widthSize = View.MeasureSpec.getSize(widthSpec);
        int heightSize = View.MeasureSpec.getSize(heightSpec);

        int width = 0;
        int height = 0;
        int itemCount = getItemCount();

        for (int i=0; i< itemCount; i++) {
            try {
                measureItem(recycler, i, widthSpec, View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED), measuredSize);
            } catch (IndexOutOfBoundsException ignored) {
            }

            // Example in vertical mode with items 40, 60 and 50 tall: the height is 150, and the
            // width is taken from the first item.
            if (getOrientation() == LinearLayoutManager.HORIZONTAL) {
                width += measuredSize[0];
                if (i == 0) {
                    height = measuredSize[1];
                }
            } else {
                height += measuredSize[1];
                if (i == 0) {
                    width = measuredSize[0];
                }
            }

        }
        // No cap is applied for AT_MOST, so content larger than widthSize is reported as is.
        switch (widthMode) {
            case View.MeasureSpec.AT_MOST:
                break;
            case View.MeasureSpec.UNSPECIFIED:
                break;
            case View.MeasureSpec.EXACTLY:
                // Falls through to default, which only breaks, so the result is unchanged.
                width = widthSize;
            default:
                break;
        }

        switch (heightMode) {
            case View.MeasureSpec.AT_MOST:
                break;
            case View.MeasureSpec.UNSPECIFIED:
                break;
            case View.MeasureSpec.EXACTLY:
                height = heightSize;
            default:
                break;
        }
        setMeasuredDimension(width, height);
    }

    private void measureItem(RecyclerView.Recycler recycler, int position, int widthSpec, int heightSpec, int[] outDimens) {
        View view = recycler.getViewForPosition(position);
        if (view != null) {
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
            final int hPadding = getPaddingTop() + getPaddingBottom();
            // The height spec subtracts top and bottom padding and uses the item's own layout
            // height. The width is measured with the RecyclerView's width spec as given.
            int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec, hPadding, lp.height);
            view.measure(widthSpec, childHeightSpec);

            Rect itemSet = new Rect(0, 0, 0, 0);
            // Only the top and bottom decoration insets are added, and only to the height.
            calculateItemDecorationsForChild(view, itemSet);

            outDimens[0] = view.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            outDimens[1] = view.getMeasuredHeight() + lp.bottomMargin + lp.topMargin + itemSet.top + itemSet.bottom;
            recycler.recycleView(view);
        }
    }
}
