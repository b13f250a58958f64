/*
 * Lays out children in fixed-width columns, filling each row left to right before starting the
 * next. onMeasure works out how many columns fit and spreads the leftover width evenly as gaps. It
 * then measures each child and stores its top-left corner in its GridLayoutParams. onLayout only
 * places children at those stored corners. Each row is as tall as its tallest child, with the
 * vertical spacing between rows.
 */
package com.ss.android.uilib.base;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.bv.android.sdk.uilib.R;

import java.util.ArrayList;

public class GridFlowLayout extends ViewGroup {

    /**
     * xPosition and yPosition hold the child's corner in this layout's coordinates; onMeasure
     * writes them and onLayout reads them, so they only hold real values after a measure pass.
     */
    public static class GridLayoutParams extends ViewGroup.LayoutParams {
        public int xPosition;
        public int yPosition;

        public GridLayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public GridLayoutParams(int w, int h) {
            super(w, h);
        }
    }

    protected int columnWidth = 0;
    protected int verticalSpacing = 0;
    protected int minHorizontalSpacing = 0;

    final ArrayList<GridLayoutParams> items = new ArrayList<GridLayoutParams>();

    /**
     * Column width, vertical spacing and minimum horizontal spacing come from the GridFlowLayout
     * styleable attributes with a default of 0, and negative values are clamped to 0.
     */
    public GridFlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GridFlowLayout, defStyle, 0);
        columnWidth = a.getDimensionPixelOffset(R.styleable.GridFlowLayout_gfColumnWidth, 0);
        verticalSpacing = a.getDimensionPixelOffset(R.styleable.GridFlowLayout_gfVSpacing, 0);
        minHorizontalSpacing = a.getDimensionPixelOffset(R.styleable.GridFlowLayout_gfMinHSpacing, 0);
        a.recycle();

        if (columnWidth < 0)
            columnWidth = 0;
        if (verticalSpacing < 0)
            verticalSpacing = 0;
        if (minHorizontalSpacing < 0)
            minHorizontalSpacing = 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        int currentInsertOffsetY = getPaddingTop();
        int currentInsertOffsetX = this.getPaddingLeft();
        // With no width limit the width is treated as 0, which sends every child down the
        // zero-size branch below.
        if (widthMode == MeasureSpec.UNSPECIFIED)
            widthSize = 0;
        int availableWidth = widthSize - this.getPaddingLeft() - this.getPaddingRight();

        int columnCount = 1;
        int horizontalSpacing = 0;
        int childCount = this.getChildCount();

        // Example: 1000 px available, column width 200, minimum spacing 40. Since 1000 > 280,
        // (1000 - 40) / 240 gives 4 columns, and the gap is (1000 - 800) / 5 = 40, used before the
        // first column, between columns and after the last.
        if (columnWidth > 0) {
            if (availableWidth > columnWidth + minHorizontalSpacing * 2) {
                columnCount = (availableWidth - minHorizontalSpacing) / (columnWidth + minHorizontalSpacing);
            }
            if (columnCount < 1)
                columnCount = 1;

            // When the count falls back to 1 and the column still fits, the gap is half the spare
            // width, which centres the single column. A column wider than the space gets no gap
            // and starts at the left padding.
            if (availableWidth > columnWidth) {
                horizontalSpacing = (availableWidth - columnWidth * columnCount) / (columnCount + 1);
                currentInsertOffsetX += horizontalSpacing;
            }
        }

        int currentColumn = 0;
        int availableColumnHeight = 0;

        this.items.clear();

        // Each child is measured at most one column wide, whatever its own width param says.
        int widthReference = getColumnWidthSpec();

        for (int i = 0; i < childCount; i++) {
            View child = this.getChildAt(i);
            GridLayoutParams params = (GridLayoutParams) child.getLayoutParams();

            if (availableWidth > 0 && columnWidth > 0) {
                int heightReference = 0;
                // WRAP_CONTENT lets the child choose its height, MATCH_PARENT gives an exact
                // height of 0, and a fixed value is used as an exact height.
                if (params.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
                    heightReference = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                } else if (params.height == ViewGroup.LayoutParams.MATCH_PARENT) {
                    heightReference = MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY);
                } else {
                    heightReference = MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY);
                }

                child.measure(widthReference, heightReference);
                if (child.getMeasuredHeight() > availableColumnHeight) {
                    availableColumnHeight = child.getMeasuredHeight();
                }

                // The vertical spacing is added only when a new row starts, never above the first
                // row.
                if (i > 0 && currentColumn == 0) {
                    currentInsertOffsetY += this.verticalSpacing;
                }
                params.xPosition = currentInsertOffsetX;
                params.yPosition = currentInsertOffsetY;

                currentColumn++;
                // After the last column, the row's tallest height moves Y down, X returns to the
                // first column, and the height tracker resets. Otherwise X moves by one column
                // plus one gap.
                if (currentColumn >= columnCount) {
                    currentColumn = 0;
                    currentInsertOffsetX = (this.getPaddingLeft() + horizontalSpacing);
                    currentInsertOffsetY += availableColumnHeight;
                    availableColumnHeight = 0;
                } else {
                    currentInsertOffsetX += this.columnWidth + horizontalSpacing;
                }
            } else {
                // Without a usable width or column width, every child is measured as 0 by 0 and
                // placed on the same starting corner.
                widthReference = MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY);
                child.measure(widthReference, MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY));
                params.xPosition = currentInsertOffsetX;
                params.yPosition = currentInsertOffsetY;
            }
        }

        // Adds the height of a final row that was left open because it did not fill all its
        // columns.
        if (availableColumnHeight > 0) {
            currentInsertOffsetY += availableColumnHeight;
        }
        // EXACTLY keeps the given height, UNSPECIFIED takes the content height plus bottom
        // padding, and AT_MOST takes that value capped at the limit.
        if (heightMode == MeasureSpec.UNSPECIFIED) {
            heightSize = currentInsertOffsetY + this.getPaddingBottom();
        } else if (heightMode == MeasureSpec.AT_MOST) {
            heightSize = Math.min(heightSize, currentInsertOffsetY + this.getPaddingBottom());
        }

        setMeasuredDimension(widthSize, heightSize);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childCount = this.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = this.getChildAt(i);
            GridLayoutParams params = (GridLayoutParams) child.getLayoutParams();
            child.layout(params.xPosition, params.yPosition, params.xPosition + child.getMeasuredWidth(), params.yPosition + child.getMeasuredHeight());
        }
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return createDefaultLayoutParams();
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof GridLayoutParams;
    }

    protected GridLayoutParams createDefaultLayoutParams() {
        return new GridLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return createLayoutParams(attrs);
    }

    public GridLayoutParams createLayoutParams(AttributeSet attrs) {
        return new GridLayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return createLayoutParams(p);
    }

    protected GridLayoutParams createLayoutParams(ViewGroup.LayoutParams p) {
        // Only width and height are copied, and the stored position stays at 0 until the next
        // measure.
        return new GridLayoutParams(p.width, p.height);
    }

    /**
     * Subclasses may override this to change the width spec that every child is measured with.
     */
    protected int getColumnWidthSpec() {
        return MeasureSpec.makeMeasureSpec(columnWidth, MeasureSpec.AT_MOST);
    }
}
