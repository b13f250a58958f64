/*
 * RecyclerView decoration that draws the line_divider drawable under each visible child, inset 16
 * dp from both padded edges. It also adds topOffset dp of extra space above the item at adapter
 * position 0.
 */
package com.ss.android.uilib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ss.android.commonbusiness.R;
import com.ss.android.uilib.util.ViewUtils;

public class ListDividerDecoration extends RecyclerView.ItemDecoration {

    private Drawable divider;
    private int dividerStartInset;
    private int dividerEndInset;
    private boolean drawLastDivider = true;
    private int topOffset;

    public ListDividerDecoration(Context context, int topOffset){
        divider = context.getResources().getDrawable(R.drawable.line_divider);
        dividerStartInset = (int) ViewUtils.dpToPx(context, 16);
        dividerEndInset = (int)ViewUtils.dpToPx(context, 16);
        this.topOffset = (int)ViewUtils.dpToPx(context, topOffset);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int position = parent.getChildPosition(view);
        // Only position 0 gets the extra top offset; other items keep the offsets the superclass
        // gives.
        if (position == 0) {
            outRect.top += topOffset;
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Example: width 1080 px, no padding and density 3 give insets of 48 px, so dividers span
        // x 48 to 1032.
        int leftAxes = parent.getPaddingLeft() + dividerStartInset;
        int rightAxes = parent.getWidth() - parent.getPaddingRight() - dividerEndInset;

        int childCount = parent.getChildCount();

        for (int i = 0; i < childCount; ++i) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // The divider starts just below the child's bottom margin and is as tall as the
            // drawable's intrinsic height; because it is drawn in onDrawOver, it paints over child
            // content.
            int topAxes = child.getBottom() + params.bottomMargin;
            int bottomAxes = topAxes + divider.getIntrinsicHeight();
            // When drawLastDivider is false, the last visible child's divider spans the full
            // padded width without the insets.
            if (i != childCount - 1 || drawLastDivider) {
                divider.setBounds(leftAxes, topAxes, rightAxes, bottomAxes);
            } else {
                divider.setBounds(parent.getPaddingLeft(), topAxes, parent.getWidth() - parent.getPaddingRight(), bottomAxes);
            }
            divider.draw(c);
        }
    }
}
