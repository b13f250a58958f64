/*
 * Turns snapshots of a scrolling container into slide callbacks for the items at its top and
 * bottom edges, leaving item count, child lookup and height to subclasses. Each dispatch compares
 * the current first and last visible positions with those saved on the previous call and fires at
 * most one edge slide-in event. It then fires at most one half-visibility event. The
 * half-visibility step keeps threshold positions between calls, so an edge item flips between in
 * and out only when its visibility test changes. The static ratio test is also exposed for use on
 * single views.
 */
package com.ss.android.application.article.video;

import android.graphics.Rect;
import android.view.View;

import com.bytedance.common.utility.Logger;

public abstract class ItemSlideTracker<T> {

    private static final String TAG = "a";

    private SlideListener listener;
    /**
     * lastPosition and lastVisiblePosition start at 0. On the first call, any last position above
     * 0 therefore counts as moving down.
     */
    private int lastPosition;
    /**
     * The extreme start values make the position comparison pass on the first call, so the first
     * half-visibility event depends only on the ratio test.
     */
    private int topSlidePosition = Integer.MAX_VALUE;
    private int bottomSlidePosition = Integer.MIN_VALUE;
    private int lastVisiblePosition;
    /**
     * Fixed at 50 percent. No setter changes it.
     */
    private int halfVisiblePercent;

    public ItemSlideTracker(SlideListener listener) {
        this.listener = listener;
        this.halfVisiblePercent = 50;
    }

    protected void dispatchSlideEvents(T viewParent, int firstVisiblePosition, int visibleCount,
            int allVisibleCount) {
        boolean topItemSlideIn = false;
        boolean topItemSlideOut = false;
        boolean bottomItemSlideIn = false;
        boolean bottomItemSlideOut = false;
        // This local shadows the field of the same name, and the field is read through this.
        // Example: first 4 and count 3 give last 6.
        int lastVisiblePosition = firstVisiblePosition + visibleCount - 1;

        // Children are indexed among the visible children, not by adapter position. A missing
        // child, such as index -1 when visibleCount is 0, yields null, which is treated as an edge
        // coordinate of 0.
        View firstItemChild = getChildAt(viewParent, 0);
        View lastItemChild = getChildAt(viewParent, visibleCount - 1);

        int firstItemChildTop = firstItemChild == null ? 0 : firstItemChild.getTop();
        int lastItemChildBottom = lastItemChild == null ? 0 : lastItemChild.getBottom();

        // moreUp means the first position dropped since the last call. moreDown means the last
        // position grew.
        boolean moreUp = this.lastPosition > firstVisiblePosition;
        boolean moreDown = this.lastVisiblePosition < lastVisiblePosition;

        // Only one branch runs, and moreUp wins. It reports the item just below the new top (index
        // 1). moreDown reports the item just above the new bottom.
        if (moreUp) {
            if (listener != null) {
                listener.onTopItemSlideIn(firstVisiblePosition + 1, 1);
                Logger.debug(TAG, "onTopItemSlideIn, position-->" + (firstVisiblePosition + 1) + ", index-->1");
            }
        } else if (firstItemChildTop == 0 && firstVisiblePosition == 0) {
            if (listener != null) {
                listener.onTopItemSlideIn(0, 0);
                Logger.debug(TAG, "onTopItemSlideIn, position-->0, index-->0");
            }
        } else if (moreDown) {
            if (listener != null) {
                listener.onBottomItemSlideIn(lastVisiblePosition - 1, visibleCount - 2);
                Logger.debug(TAG, "onBottomItemSlideIn, position-->" + (lastVisiblePosition - 1) + ", index-->" + (visibleCount - 2));
            }
        } else if (lastVisiblePosition == getItemCount(viewParent) - 1) {
            if (lastItemChildBottom == getViewHeight(viewParent)) {
                if (listener != null) {
                    listener.onBottomItemSlideIn(lastVisiblePosition, visibleCount - 1);
                    Logger.debug(TAG, "onBottomItemSlideIn, position-->" + lastVisiblePosition + ", index-->" + (visibleCount - 1));
                }
            }
        }
        // Saved before the half-visibility step. The next call compares against these values.
        this.lastPosition = firstVisiblePosition;
        this.lastVisiblePosition = lastVisiblePosition;

        // Example: with topSlidePosition at MAX and first at 3, a passing test gives slide-in and
        // threshold 3. At first 3, a failing test gives slide-out and threshold 4. Back at first 3
        // with a passing test, 4 > 3 gives slide-in again. The bottom mirrors this: slide-in sets
        // the threshold to last, slide-out to last - 1.
        if (topSlidePosition > firstVisiblePosition && isLessThanVisibleRatio(firstItemChild, halfVisiblePercent)) {
            topItemSlideIn = true;
            Logger.debug(TAG, "topItemHalfSlideIn: true " + topSlidePosition + " " + firstVisiblePosition + " " + isLessThanVisibleRatio(firstItemChild, halfVisiblePercent));
        } else if (topSlidePosition <= firstVisiblePosition && !isLessThanVisibleRatio(firstItemChild, halfVisiblePercent)) {
            topItemSlideOut = true;
            Logger.debug(TAG, "topItemHalfSlideOut: true " + topSlidePosition + " " + firstVisiblePosition + " " + isLessThanVisibleRatio(firstItemChild, halfVisiblePercent));
        } else if (bottomSlidePosition < lastVisiblePosition && isLessThanVisibleRatio(lastItemChild, halfVisiblePercent)) {
            bottomItemSlideIn = true;
            Logger.debug(TAG, "bottomItemHalfSlideIn: " + bottomSlidePosition + " " + lastVisiblePosition + " " + isLessThanVisibleRatio(lastItemChild, halfVisiblePercent));
        } else if (bottomSlidePosition >= lastVisiblePosition && !isLessThanVisibleRatio(lastItemChild, halfVisiblePercent)){
            bottomItemSlideOut = true;
            Logger.debug(TAG, "bottomItemHalfSlideOut: " + bottomSlidePosition + " " + lastVisiblePosition + " " + isLessThanVisibleRatio(lastItemChild, halfVisiblePercent));
        }

        // At most one of the four flags can be true, because the checks above form one else-if
        // chain.
        if (topItemSlideIn) {
            topSlidePosition = firstVisiblePosition;
            if (listener != null) {
                listener.onTopItemHalfSlideIn(firstVisiblePosition, 0, visibleCount);
            }
        }

        if (topItemSlideOut) {
            topSlidePosition = firstVisiblePosition + 1;
            if (listener != null) {
                listener.onTopItemHalfSlideOut(firstVisiblePosition, 0, visibleCount);
            }
        }

        if (bottomItemSlideIn) {
            bottomSlidePosition = lastVisiblePosition;
            if (listener != null) {
                listener.onBottomItemHalfSlideIn(lastVisiblePosition, visibleCount - 1, visibleCount);
            }
        }

        if (bottomItemSlideOut) {
            bottomSlidePosition = lastVisiblePosition - 1;
            if (listener != null) {
                listener.onBottomItemHalfSlideOut(lastVisiblePosition, visibleCount - 1, visibleCount);
            }
        }
    }

    /**
     * Total item count, used only to detect that the last visible position is the final item.
     */
    protected abstract int getItemCount(T viewParent);

    protected abstract View getChildAt(T viewParent, int at);

    /**
     * Compared with the last child's bottom to detect that the list end is fully scrolled in.
     */
    protected abstract int getViewHeight(T viewParent);

    public interface ViewProvider {
        View getView();
    }

    public static boolean isLessThanHalfVisible(View view) {
        return isLessThanVisibleRatio(view, 50);
    }

    // True when more than the given percentage of the view's height is visible,
    // or when the view is missing or has no visible height.
    public static boolean isLessThanVisibleRatio(View view, int ratio) {
        if (view == null) {
            return true;
        }
        // A ViewProvider tag redirects the measurement to the view it returns.
        if (view.getTag() instanceof ViewProvider) {
            view = ((ViewProvider) view.getTag()).getView();
        }
        Rect rect = new Rect();
        boolean visible = view.getLocalVisibleRect(rect);
        if (rect.height() == 0) {
            return true;
        } else {
            if (visible) {
                // Example: 60 px visible of 100 measured with ratio 50 gives 6000 > 5000, which is
                // true. When the visible rect is non-empty but getLocalVisibleRect returns false,
                // the result is false.
                return rect.height() * 100 > view.getMeasuredHeight() * ratio;
            } else {
                return false;
            }
        }
    }


    public interface SlideListener {
        void onTopItemSlideIn(int position, int index);
        void onBottomItemSlideIn(int position, int index);
        void onTopItemHalfSlideIn(int position, int index, int visibleCount);
        void onTopItemHalfSlideOut(int position, int index, int visibleCount);
        void onBottomItemHalfSlideIn(int position, int index, int visibleCount);
        void onBottomItemHalfSlideOut(int position, int index, int visibleCount);
    }
}
