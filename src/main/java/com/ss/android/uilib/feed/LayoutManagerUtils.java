/*
 * Static helpers that hide the difference between LinearLayoutManager and
 * StaggeredGridLayoutManager when reading visible positions or scrolling. Each lookup checks the
 * manager's type and calls the matching RecyclerView method. For staggered grids it folds the
 * per-span array into a single position. Any other manager type yields -1, or for scrolling does
 * nothing. getVisibleItemCount builds on the first and last lookups, and the find methods forward
 * to the get ones.
 */
package com.ss.android.uilib.feed;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * 与RecyclerView.LayoutManager适配的一些方法
 */
public class LayoutManagerUtils {

    /**
     * 获取当前显示的第一个
     *
     * @return -1 表示没数据or不支持的LayoutManager
     */
    public static int getFirstVisiblePosition(RecyclerView.LayoutManager aLayoutManager) {
        // LinearLayoutManager and its subclasses, such as GridLayoutManager, already report one
        // position. That value is returned unchanged, including RecyclerView.NO_POSITION when
        // nothing is laid out.
        if (aLayoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) aLayoutManager).findFirstVisibleItemPosition();
        } else if (aLayoutManager instanceof StaggeredGridLayoutManager) {
            // A staggered grid reports one first-visible position per span, and passing null lets
            // the manager allocate the array. The smallest entry wins, so spans reporting [4, 3]
            // give 3.
            int[] positions = ((StaggeredGridLayoutManager) aLayoutManager).findFirstVisibleItemPositions(null);
            int min = Integer.MAX_VALUE;
            for (int position : positions) {
                if (position < min) {
                    min = position;
                }
            }
            return min;
        }
        return -1;
    }

    /**
     * 获取最后显示的一个
     *
     * @return -1 表示没数据
     */
    public static int getLastVisiblePosition(RecyclerView.LayoutManager aLayoutManager) {
        if (aLayoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) aLayoutManager).findLastVisibleItemPosition();
        } else if (aLayoutManager instanceof StaggeredGridLayoutManager) {
            int[] positions = ((StaggeredGridLayoutManager) aLayoutManager).findLastVisibleItemPositions((int[]) null);
            // Starting at -1 means an empty span array returns -1. Otherwise the largest per-span
            // value wins, so [7, 9] gives 9.
            int max = -1;
            for (int position : positions) {
                if (position > max) {
                    max = position;
                }
            }
            return max;
        }
        return -1;
    }

    /**
     * 获取屏幕显示的数量
     */
    public static int getVisibleItemCount(RecyclerView.LayoutManager aLayoutManager) {
        int firstVPos = getFirstVisiblePosition(aLayoutManager);
        int lastVPos = getLastVisiblePosition(aLayoutManager);
        // Inclusive count from the two lookups: first 3 and last 8 give 8 - 3 + 1 = 6.
        return lastVPos - firstVPos + 1;
    }

    /**
     * 将想要移动的item位置滚动到view范围的offset位置
     *
     * @param aTargetPos     想要滚动的itemIndex
     * @param aOffset        itemView的范围[0-layoutManager大小], 如果为0，那么顶部重合
     */
    public static void scrollToPositionWithOffset(RecyclerView.LayoutManager aLayoutManager, int aTargetPos, int aOffset) {
        // Any manager of another type makes this call do nothing.
        if (aLayoutManager instanceof LinearLayoutManager) {
            ((LinearLayoutManager) aLayoutManager).scrollToPositionWithOffset(aTargetPos, aOffset);
        } else if (aLayoutManager instanceof StaggeredGridLayoutManager) {
            ((StaggeredGridLayoutManager) aLayoutManager).scrollToPositionWithOffset(aTargetPos, aOffset);
        }
    }

    /**
     * 获取屏幕上最后一个完全显示的item位置
     */
    public static int getLastCompletelyVisiblePosition(RecyclerView.LayoutManager aLayoutManager) {
        if (aLayoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) aLayoutManager).findLastCompletelyVisibleItemPosition();
        } else if (aLayoutManager instanceof StaggeredGridLayoutManager) {
            int[] positions = ((StaggeredGridLayoutManager) aLayoutManager).findLastCompletelyVisibleItemPositions(null);
            // Takes the smallest of the per-span positions, so [5, 6] gives 5. This is the same
            // minimum fold used for the first visible position.
            int min = Integer.MAX_VALUE;
            for (int position : positions) {
                if (position < min) {
                    min = position;
                }
            }
            return min;
        }
        return -1;
    }

    /** The names other callers use for getFirstVisiblePosition and getLastVisiblePosition. */
    public static int findFirstVisiblePosition(RecyclerView.LayoutManager aLayoutManager) {
        return getFirstVisiblePosition(aLayoutManager);
    }

    public static int findLastVisiblePosition(RecyclerView.LayoutManager aLayoutManager) {
        return getLastVisiblePosition(aLayoutManager);
    }
}
