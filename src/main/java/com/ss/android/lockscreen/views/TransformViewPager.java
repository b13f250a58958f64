/*
 * ViewPager that applies its page transformer itself: setPageTransformer only stores the
 * transformer, and each onPageScrolled call, after ViewPager's own handling, hands every non-decor
 * child its position relative to the current scroll.
 */
package com.ss.android.lockscreen.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class TransformViewPager extends ViewPager {
    public TransformViewPager(Context context) {
        super(context);
    }

    public TransformViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setPageTransformer(boolean reverseDrawingOrder, ViewPager.PageTransformer transformer) {
        this.pageTransformer = transformer;
    }

    ViewPager.PageTransformer pageTransformer;

    @Override
    protected void onPageScrolled(int position, float offset, int offsetPixels) {
        super.onPageScrolled(position, offset, offsetPixels);
        transformPages(position, offset, offsetPixels);
    }

    public void transformPages(int position, float offset, int offsetPixels) {
        final int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();

        if (pageTransformer != null) {
            final int scrollX = getScrollX();
            final int childCount = getChildCount();
            for (int i = 0; i < childCount; i++) {
                final View child = getChildAt(i);
                final ViewPager.LayoutParams lp = (ViewPager.LayoutParams) child.getLayoutParams();

                if (lp.isDecor) {
                    continue;
                }

                final int childLeft = child.getLeft() - getPaddingLeft();
                final int childOffset = childLeft - scrollX;
                // Position is the child's offset from scrollX in client widths: with width 1000,
                // childLeft 2000 and scrollX 1500 it is 0.5, so 0 is the page in view and 1 or -1
                // its neighbours.
                final float transformPos = (float) childOffset / width;
                pageTransformer.transformPage(child, transformPos);
            }
        }
    }
}
