/*
 * Arranges children left to right and wraps to a new row when the next child does not fit the
 * width given by the parent, optionally centering each row. onMeasure measures every child,
 * computes its position and stores it in the child's FlowLayoutParams left and top. onLayout only
 * applies those stored positions, so a layout pass depends on the measure pass before it. Item and
 * row spacing come from XML attributes. lineItems collects the params of the current row so their
 * left offsets can be shifted when the row closes.
 */
package com.ss.android.uilib.base;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.bv.android.sdk.uilib.R;

import java.util.ArrayList;

public class WrapLineFlowLayout extends ViewGroup {

    protected final boolean alignCenter;
    protected int horizontalSpacing = 0;
    protected int verticalSpacing = 0;

    public WrapLineFlowLayout(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WrapLineFlowLayout(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        final TypedArray styledAttrs = context.obtainStyledAttributes(attrs, R.styleable.WrapLineFlowLayout,
                defStyleAttr, 0);
        horizontalSpacing = styledAttrs.getDimensionPixelOffset(R.styleable.WrapLineFlowLayout_hSpacing,
                0);
        verticalSpacing = styledAttrs.getDimensionPixelOffset(R.styleable.WrapLineFlowLayout_vSpacing,
                0);
        alignCenter = styledAttrs.getBoolean(R.styleable.WrapLineFlowLayout_alignCenter,
                false);
        styledAttrs.recycle();
        // Negative spacing from XML is clamped to 0.
        if (horizontalSpacing < 0) {
            horizontalSpacing = 0;
        }
        if (verticalSpacing < 0) {
            verticalSpacing = 0;
        }
    }

    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        int selfWidth = MeasureSpec.getSize(widthMeasureSpec);
        final int selfWidthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int selfHeight = MeasureSpec.getSize(heightMeasureSpec);
        final int selfHeightMode = MeasureSpec.getMode(heightMeasureSpec);
        int y = getPaddingTop();
        final int initialX = getPaddingLeft();
        int x = initialX;
        // An unspecified width is treated as 0. reservedWidth then goes non-positive, every child
        // gets a 0 by 0 measure at the top-left padding corner, and this view's own measured width
        // is 0.
        if (selfWidthMode == MeasureSpec.UNSPECIFIED) {
            selfWidth = 0;
        }
        final int reservedWidth = selfWidth - getPaddingLeft() - getPaddingRight();
        int remainingWidth = reservedWidth;
        final int itemCount = getChildCount();
        int maxChildHeight = 0;
        lineItems.clear();
        for (int i = 0; i < itemCount; ++i) {
            final View itemView = getChildAt(i);
            final FlowLayoutParams itemParams = (FlowLayoutParams) itemView.getLayoutParams();

            if (reservedWidth <= 0) {
                // 没有可用宽度，子项尺寸置为0
                itemView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY));
                itemParams.left = x;
                itemParams.top = y;
                continue;
            }

            final int childWidthMeasureSpec;
            final int childHeightMeasureSpec;
            // WRAP_CONTENT children may use up to the full row width, MATCH_PARENT children take
            // exactly what is left of the current row, and fixed widths are used as given.
            if (itemParams.width == LayoutParams.WRAP_CONTENT) {
                childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(reservedWidth, MeasureSpec.AT_MOST);
            } else if (itemParams.width == LayoutParams.MATCH_PARENT) {
                childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(Math.max(0, remainingWidth), MeasureSpec.EXACTLY);
            } else {
                childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(itemParams.width, MeasureSpec.EXACTLY);
            }
            // Child heights ignore this view's height spec: WRAP_CONTENT is unconstrained,
            // MATCH_PARENT is measured as exactly 0, and fixed heights are exact.
            if (itemParams.height == LayoutParams.WRAP_CONTENT) {
                childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            } else if (itemParams.height == LayoutParams.MATCH_PARENT) {
                childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY);
            } else {
                childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(itemParams.height, MeasureSpec.EXACTLY);
            }
            itemView.measure(childWidthMeasureSpec, childHeightMeasureSpec);

            final int itemWidth = itemView.getMeasuredWidth();

            // A child wraps when it is wider than the space left in the row. If the very first
            // child is wider than the whole row, this branch runs with maxChildHeight 0 and an
            // empty row, so nothing moves and the child is placed at the start.
            if (itemWidth > remainingWidth) {
                // 在屏幕上放不下新加这个以后，再添加下一行；同时如果需要对齐每一行文字，调整居中
                if (maxChildHeight > 0) {
                    y += maxChildHeight + verticalSpacing; // move to new line
                }
                // Centering shifts every item of the closing row by half the leftover width, and
                // the leftover has already lost the trailing spacing. A 100 px row with items of
                // 30 and 40 and spacing 10 leaves 100 - 40 - 50 = 10, so each item moves 5. A
                // leftover of 1 or less, including a negative one, skips the shift.
                if (alignCenter && remainingWidth > 1 && !lineItems.isEmpty()) {
                    final int gap = remainingWidth / 2;
                    for (final FlowLayoutParams item : lineItems) {
                        item.left += gap;
                    }
                }
                lineItems.clear();
                x = initialX;
                remainingWidth = reservedWidth;
                maxChildHeight = 0;
            }

            itemParams.left = x;
            itemParams.top = y;
            if (alignCenter) {
                lineItems.add(itemParams);
            }

            // Spacing is charged after every item, including the last one in a row. An item that
            // exactly fills the rest of the row therefore leaves remainingWidth negative and
            // forces the next item to wrap.
            final int spacedItemWidth = itemWidth + horizontalSpacing;
            x += spacedItemWidth;
            remainingWidth -= spacedItemWidth;

            if (itemView.getMeasuredHeight() > maxChildHeight) {
                maxChildHeight = itemView.getMeasuredHeight();
            }
        }
        // Inside the loop a row is centered only when a later item overflows it, so the last row
        // is centered here.
        if (alignCenter && remainingWidth > 1 && !lineItems.isEmpty()) {
            // 最后一行也需要加上居中的调整
            final int gap = remainingWidth / 2;
            for (final FlowLayoutParams item : lineItems) {
                item.left += gap;
            }
        }
        // Adds the last row's height without trailing vertical spacing, so y is now the content
        // bottom before bottom padding.
        if (maxChildHeight > 0) {
            y += maxChildHeight;
        }
        int finalHeight = selfHeight;
        // An unspecified height takes the content height, AT_MOST caps the content height at the
        // limit, and EXACTLY keeps the given size.
        if (selfHeightMode == MeasureSpec.UNSPECIFIED) {
            finalHeight = y + getPaddingBottom();
        } else if (selfHeightMode == MeasureSpec.AT_MOST) {
            finalHeight = Math.min(finalHeight, y + getPaddingBottom());
        }
        setMeasuredDimension(selfWidth, finalHeight);
    }

    @Override
    protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
        final int itemCount = getChildCount();
        for (int i = 0; i < itemCount; ++i) {
            final View child = getChildAt(i);
            final FlowLayoutParams layoutParams = (FlowLayoutParams) child.getLayoutParams();
            // Positions are relative to this view and were fixed in onMeasure; the l, t, r and b
            // arguments are not used.
            child.layout(layoutParams.left, layoutParams.top,
                    layoutParams.left + child.getMeasuredWidth(),
                    layoutParams.top + child.getMeasuredHeight());
        }
    }

    @Override
    protected boolean checkLayoutParams(final LayoutParams p) {
        // onMeasure and onLayout cast every child's params to FlowLayoutParams, so params of other
        // types are rejected here and replaced through generateLayoutParams.
        return (p instanceof FlowLayoutParams);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return newDefaultLayoutParams();
    }

    protected FlowLayoutParams newDefaultLayoutParams() {
        return new FlowLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(final AttributeSet attrs) {
        return newLayoutParams(attrs);
    }

    public FlowLayoutParams newLayoutParams(final AttributeSet attrs) {
        return new FlowLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(final LayoutParams lp) {
        return newLayoutParams(lp);
    }

    protected FlowLayoutParams newLayoutParams(final LayoutParams lp) {
        // Only width and height carry over from lp.
        return new FlowLayoutParams(lp.width, lp.height);
    }

    // 记录一行中放的东西，如果需要居中对齐，在每一行放不下、要换一行时，会更新偏移量中心
    // 在更新中心以后，lineItems会被清空，准备保存下一行的元素
    final ArrayList<FlowLayoutParams> lineItems = new ArrayList<>();

    public static class FlowLayoutParams extends LayoutParams {

        /**
         * Written by onMeasure as the child's top-left corner inside this view, including padding
         * and any centering shift, and read by onLayout.
         */
        public int left, top;

        public FlowLayoutParams(final Context c, final AttributeSet attrs) {
            super(c, attrs);
        }

        public FlowLayoutParams(final int width, final int height) {
            super(width, height);
        }

    }

}
