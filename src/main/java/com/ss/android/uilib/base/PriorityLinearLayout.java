/*
 * Lays out children in one left-to-right row, using one per-child key to pick which children get
 * space and a second key to decide where they sit. sortChildren builds two ascending lists from
 * each child's PriorityLayoutParams. measureByPriority walks the measure list from the highest
 * priority down, measuring children until the row width runs out, and records the result in bit 0
 * of PriorityLayoutParams.measured. onLayout then places the marked children in layout order and
 * collapses the unmarked ones to an empty rectangle. Both lists are rebuilt only by
 * onFinishInflate or an explicit sortChildren call, so children added later are neither measured
 * nor laid out until then.
 */
package com.ss.android.uilib.base;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.bv.android.sdk.uilib.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 优先级测量的垂直居中LinearLayout.
 * 在xml的child view中可以增加属性用于控制测量和布局时的优先级.
 */
public class PriorityLinearLayout extends ViewGroup {

    private int measureFlag = 0;
    private int gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;

    // 按测量优先级排序(升序)
    private ArrayList<View> measureOrder = new ArrayList<>();

    // 按布局优先级排序(升序)
    private ArrayList<View> layoutOrder = new ArrayList<>();

    public PriorityLinearLayout(Context context) {
        super(context);
    }

    public PriorityLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PriorityLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        sortChildren();
    }

    /**
     * Rebuilds both orderings from scratch by inserting each child at the index findInsertIndex
     * returns, so each list stays sorted ascending by its own key as it grows. Call it after
     * adding or removing children or changing their priorities, because measuring and layout read
     * only these lists. Every child must carry PriorityLayoutParams, since the search casts to it.
     */
    public void sortChildren() {
        measureOrder.clear();
        layoutOrder.clear();

        int count = getChildCount();
        for (int i = 0; i < count; i ++) {
            View child = getChildAt(i);
            // Type 0 compares measurePriority and type 1 compares layoutOrder, as chosen in
            // comparePriority.
            measureOrder.add(findInsertIndex(child, measureOrder, 0), child);
            layoutOrder.add(findInsertIndex(child, layoutOrder, 1), child);
        }
    }

    /**
     * 用于辅助排列子View, 使用二分法查找.
     * @param view 要插入的元素.
     * @param container 待插入位置的数组.
     * @param type 类型, 测量优先级or布局优先级.
     * @return 应该插入的位置
     */
    private static int findInsertIndex(View view, List<View> container, int type) {
        // The view goes before the first element if its key is not larger, and after the last if
        // its key is not smaller. Otherwise the list is split at middle and the search recurses
        // into the half that must hold the slot, adding middle back for the right half because
        // subList indexes restart at 0. Example with keys [1,3,5] and a new key 4: middle 1 holds
        // key 3, so the result is 1 plus the search in [3,5], which returns 1, giving index 2 and
        // the list [1,3,4,5].
        if (container.size() == 0) {
            return 0;
        }

        PriorityLayoutParams target = (PriorityLayoutParams) view.getLayoutParams();

        int left = 0;
        int right = container.size() - 1;

        int cmp = comparePriority(target, (PriorityLayoutParams) container.get(left).getLayoutParams(), type);
        if (cmp <= 0) {
            // 应该插在最前面
            return left;
        }

        cmp = comparePriority(target, (PriorityLayoutParams) container.get(right).getLayoutParams(), type);
        if (cmp >= 0) {
            // 应该插在最后面
            return right + 1;
        }

        // With two elements whose keys bracket the target, the only slot left is between them.
        if (1 == right) {
            return right;
        }

        int middle = (left + right) / 2;
        cmp = comparePriority(target, (PriorityLayoutParams) container.get(middle).getLayoutParams(), type);
        if (cmp == 0) {
            return middle;
        } else if (cmp < 0) {
            return findInsertIndex(view, container.subList(0, middle), type);
        } else {
            return middle + findInsertIndex(view, container.subList(middle, right + 1), type);
        }
    }

    private static int comparePriority(PriorityLayoutParams a, PriorityLayoutParams b, int type) {
        if (type == 0) {
            // 比较测量优先级
            return a.measurePriority - b.measurePriority;
        } else {
            // 比较布局优先级
            return a.layoutOrder - b.layoutOrder;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (measureFlag != 0) {
            return;
        }

        measureByPriority(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * 根据测量优先级测量子View.
     */
    private void measureByPriority(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the sizes are read here; the spec modes reach the children through
        // getChildMeasureSpec and reach this view's own size through resolveSize.
        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        final int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // 需要包裹住子元素的宽和高
        int paddingHorizontal = getPaddingLeft() + getPaddingRight();
        int paddingVertical = getPaddingBottom() + getPaddingTop();
        int maxWidth = paddingHorizontal;
        int maxHeight = paddingVertical;

        // 从大到小遍历
        int i = measureOrder.size() - 1;

        // measured的bit用于标识是否需要布局.
        // 如果没够空间, 那么优先级较低的控件也就没有空间, bit复位, 之后layout可以跳过.

        for (; i >= 0 && maxWidth < widthSize; i--) {
            View child = measureOrder.get(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            PriorityLayoutParams lp = (PriorityLayoutParams) child.getLayoutParams();
            // 这里预设判断了width不是fill_parent 或者wrap_content的情况
            // 剩余空间内最多能measure的控件个数
            if (lp.leftMargin + maxWidth + lp.rightMargin + lp.width > widthSize) {
                break;
            }

            maxWidth += lp.leftMargin + lp.rightMargin;

            // maxWidth, which already includes the padding, the earlier children and this child's
            // margins, is passed as the used space, so each child's spec offers only what is left
            // of the row.
            int childWidthMeasureSpec =
                    getChildMeasureSpec(widthMeasureSpec, maxWidth, lp.width);
            // Every child is measured against the full height minus the vertical padding and its
            // own margins, independent of its siblings.
            int childHeightMeasureSpec =
                    getChildMeasureSpec(heightMeasureSpec, paddingVertical + lp.topMargin + lp.bottomMargin, lp.height);
            child.measure(childWidthMeasureSpec, childHeightMeasureSpec);

            // 需要进行布局
            lp.measured |= 1;

            maxWidth += child.getMeasuredWidth();
            maxHeight = Math.max(paddingVertical + child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin, maxHeight);
        }

        // 剩下的不需要布局
        for (; i >= 0; i--) {
            View child = measureOrder.get(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            PriorityLayoutParams lp = (PriorityLayoutParams) child.getLayoutParams();
            lp.measured &= ~1;
        }

        // 最终的尺寸
        int width = Math.max(maxWidth, getSuggestedMinimumWidth());
        int height = Math.max(maxHeight, getSuggestedMinimumHeight());
        setMeasuredDimension(
                resolveSize(width, widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int height = b - t;

        // horizontal
        int right = getPaddingLeft();

        int count = layoutOrder.size();
        for (int i = 0; i < count; i++) {
            View child = layoutOrder.get(i);
            PriorityLayoutParams lp = (PriorityLayoutParams) child.getLayoutParams();

            if (child.getVisibility() == GONE) {
                continue;
            }

            // 未测量的控件不参与布局
            if ((lp.measured & 1) == 0) {
                // An empty rectangle at 0,0 hides a child that did not fit while it stays
                // attached.
                child.layout(0, 0, 0, 0);
                continue;
            }

            int childLeft = right + lp.leftMargin;
            // 顶部/底部对齐, 否则垂直居中
            int childTop;
            // gravityTop is checked first, so a child that sets both flags is top-aligned.
            if (lp.gravityTop) {
                childTop = lp.topMargin + getPaddingTop();
            } else if (lp.gravityBottom) {
                childTop = height - getPaddingBottom() - lp.bottomMargin - child.getMeasuredHeight();
            } else {
                // Centring ignores padding and margins: a height of 100 with a child measured 40
                // tall gives a top of 30.
                childTop = (height - child.getMeasuredHeight()) / 2;
            }

            child.layout(childLeft, childTop, childLeft + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());

            right = childLeft + child.getMeasuredWidth() + lp.rightMargin;
        }
    }

    @Override
    public boolean shouldDelayChildPressedState() {
        // Returning false lets children show their pressed state at once, instead of after the tap
        // delay the framework applies inside scrolling containers.
        return false;
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return createLayoutParams(attrs);
    }

    public PriorityLayoutParams createLayoutParams(AttributeSet attrs) {
        return new PriorityLayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return createDefaultLayoutParams();
    }

    protected PriorityLayoutParams createDefaultLayoutParams() {
        return new PriorityLayoutParams(PriorityLayoutParams.WRAP_CONTENT, PriorityLayoutParams.WRAP_CONTENT);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new PriorityLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Params of any other type fail this check, and the framework then converts them through
        // generateLayoutParams(LayoutParams), which keeps the width and height but leaves both
        // priorities at 0.
        return p instanceof PriorityLayoutParams;
    }

    public static class PriorityLayoutParams extends MarginLayoutParams {

        public int measurePriority;
        public int layoutOrder;
        public boolean gravityTop = false;
        public boolean gravityBottom;

        /**
         * Bit 0 is written by measureByPriority and read by onLayout; no other bit is touched.
         */
        private int measured;

        public PriorityLayoutParams(int width, int height) {
            super(width, height);
        }

        public PriorityLayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);

            // Attributes missing from the XML default to 0 or false, so children without tags tie
            // at priority 0.
            TypedArray a = c.obtainStyledAttributes(attrs, R.styleable.PriorityLinearLayout);

            measurePriority = a.getInt(R.styleable.PriorityLinearLayout_pll_measure_priority, 0);
            layoutOrder = a.getInt(R.styleable.PriorityLinearLayout_pll_layout_order, 0);
            gravityTop = a.getBoolean(R.styleable.PriorityLinearLayout_pll_gravity_top, false);
            gravityBottom = a.getBoolean(R.styleable.PriorityLinearLayout_pll_gravity_bottom, false);

            a.recycle();
        }

        public PriorityLayoutParams(ViewGroup.LayoutParams p) {
            super(p);
        }

    }
}
