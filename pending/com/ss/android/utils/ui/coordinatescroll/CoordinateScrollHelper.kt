/*
 * Moves a CoordinateScrollLinearLayout's own scroll offset so nested children come into view, and
 * passes leftover fling distance to scrollable views inside them. distanceToAncestor turns a
 * child's position into an offset from the layout's visible top, and the scroll and fling methods
 * build on it. findScrollable wraps RecyclerView, ScrollView and NestedScrollView in
 * ScrollableTarget adapters cached in a view tag. The height and position methods cast every
 * child's layout params to MarginLayoutParams.
 */
package com.ss.android.utils.ui.coordinatescroll

import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import com.bv.android.sdk.utillib.R
import com.ss.android.utils.ui.coordinatescroll.scrollable.RecyclerScrollable
import com.ss.android.utils.ui.coordinatescroll.scrollable.ScrollableTarget
import com.ss.android.utils.ui.coordinatescroll.scrollable.ViewGroupScrollable

class CoordinateScrollHelper(private val layout: CoordinateScrollLinearLayout) {

    /**
     * Takes at most dy from a nested scroll and adds it to consumed[1], keeping earlier
     * consumption; dx is ignored. Downward, the value is how far the target's bottom sits below
     * the padded bottom edge: height 500, top at 300 and a 600-pixel layout give 200, so dy 50
     * moves 50 and dy 300 moves 200.
     */
    fun consumeVerticalScroll(target: View, dx: Int, dy: Int, consumed: IntArray) {
        if (dy == 0) return
        if (dy > 0) {
            val remainingSpaceBottom = target.height + distanceToAncestor(target, layout) - (layout.height - layout.paddingBottom)
            if (remainingSpaceBottom > 0) {
                val moveY = Math.min(dy, remainingSpaceBottom)
                consumed[1] += moveY
                layout.scrollBy(0, moveY)
            }
        } else {
            // Negative when the target's top is above the padded top; a top at -80 with dy -100
            // moves only -80.
            val remainingSpaceTop = distanceToAncestor(target, layout) - layout.paddingTop
            if (remainingSpaceTop < 0) {
                val moveY = Math.max(dy, remainingSpaceTop)
                consumed[1] += moveY
                layout.scrollBy(0, moveY)
            }
        }
    }

    // Sums the top offsets (minus parent scroll) while walking up from view to ancestor.
    private fun distanceToAncestor(view: View, ancestor: ViewGroup): Int {
        // The walk stops at the ancestor, so for a direct child the result is child.top minus the
        // layout's scrollY.
        var distance = 0
        var child: View = view
        var parent = child.parent
        while (parent is ViewGroup && child !== ancestor) {
            distance += child.top - (parent as ViewGroup).scrollY
            child = parent as ViewGroup
            parent = child.parent
        }
        return distance
    }

    /**
     * Treats velocityY as a distance and does not move the layout itself. Downward, children are
     * walked top to bottom: the part of each child below the padded bottom edge is counted first,
     * then the rest goes to its inner scroller and only what it really moved is subtracted. Upward
     * mirrors this from the last child. Returns false only for zero velocity.
     */
    fun consumeFling(velocityX: Int, velocityY: Int, consumed: IntArray): Boolean {
        if (velocityY == 0) {
            consumed[0] = 0
            consumed[1] = 0
            return false
        }

        var remain = velocityY
        var totalScrolled = 0

        if (velocityY > 0) {
            for (i in 0 until layout.childCount) {
                val view = layout.getChildAt(i) ?: continue
                val distanceToBottom = view.height + distanceToAncestor(view, layout) - (layout.height - layout.paddingBottom)
                if (distanceToBottom < 0) continue

                totalScrolled += distanceToBottom
                remain -= distanceToBottom
                if (remain <= 0) break

                val refView = findScrollable(view) ?: continue
                val scrolled = refView.scrollByAmount(remain)
                remain -= scrolled
                if (remain <= 0) break
            }
        } else {
            for (i in layout.childCount - 1 downTo 0) {
                val view = layout.getChildAt(i) ?: continue
                val distanceToTop = distanceToAncestor(view, layout) - totalScrolled - layout.paddingTop
                if (distanceToTop > 0) continue

                totalScrolled += distanceToTop
                remain -= distanceToTop
                if (remain >= 0) break

                val refView = findScrollable(view) ?: continue
                val scrolled = refView.scrollByAmount(remain)
                remain -= scrolled
                if (remain >= 0) break
            }
        }

        consumed[0] = 0
        consumed[1] = velocityY - remain - totalScrolled
        return true
    }

    /**
     * Returns null when nothing scrollable is found. Caching wrappers under coordinate_scroll_tag
     * keeps RecyclerScrollable from adding a second scroll listener to the same RecyclerView.
     */
    private fun findScrollable(view: View): ScrollableTarget? {
        return when {
            view is ScrollableTarget -> view
            view is RecyclerView -> {
                view.getTag(R.id.coordinate_scroll_tag) as? RecyclerScrollable ?:
                        RecyclerScrollable(view).also {
                            view.setTag(R.id.coordinate_scroll_tag, it)
                        }
            }

            view is ScrollView || view is NestedScrollView -> {
                view.getTag(R.id.coordinate_scroll_tag) as? ScrollableTarget ?:
                ViewGroupScrollable(view as ViewGroup).also {
                    view.setTag(R.id.coordinate_scroll_tag, it)
                }
            }

            view is ViewGroup -> {
                view.getTag(R.id.coordinate_scroll_tag) as? ScrollableTarget ?:
                        if (view.paddingTop <= 0 && view.paddingBottom <= 0) {
                            ViewGroupUtility.getOrderedChildren(view).forEach { child ->
                                if (child.top == 0 && child.bottom == view.height) {
                                    val refView = findScrollable(child)
                                    if (refView != null) {
                                        return refView
                                    }
                                }
                            }
                            null
                        } else {
                            null
                        }
            }

            else -> view.getTag(R.id.coordinate_scroll_tag) as? ScrollableTarget
        }
    }

    /**
     * Uses measured heights, so it works before layout; getTotalHeight uses laid-out heights.
     */
    fun getTotalMeasuredHeight(): Int {
        if (layout.childCount == 0) {
            return 0
        }

        var height = 0
        for (i in 0 until layout.childCount) {
            val child = layout.getChildAt(i) ?: continue
            val lp = child.layoutParams as ViewGroup.MarginLayoutParams
            height += child.measuredHeight + lp.topMargin + lp.bottomMargin
        }
        return height
    }

    fun getTotalHeight(): Int {
        if (layout.childCount == 0) {
            return 0
        }

        var height = 0
        for (i in 0 until layout.childCount) {
            val child = layout.getChildAt(i) ?: continue
            val lp = child.layoutParams as ViewGroup.MarginLayoutParams
            height += child.height + lp.topMargin + lp.bottomMargin
        }
        return height
    }

    /**
     * Returns the child index under scrollY and the offset into it, counting a child's bottom
     * margin in its range. With topMargin 10 and height 100 on child 0, scrollY 5 gives [0, -5]
     * and 50 gives [0, 40].
     */
    fun getScrollPosition(): IntArray {
        if (layout.childCount == 0) {
            return intArrayOf(0, 0)
        }

        var scrollY = layout.scrollY
        for (i in 0 until layout.childCount) {
            val child = layout.getChildAt(i) ?: continue
            val lp = child.layoutParams as ViewGroup.MarginLayoutParams
            if (scrollY <= lp.topMargin) {
                return intArrayOf(i, -scrollY)
            }
            scrollY -= lp.topMargin
            if (scrollY <= lp.bottomMargin + child.height) {
                return intArrayOf(i, scrollY)
            }
            scrollY -= lp.bottomMargin + child.height
        }
        return intArrayOf(layout.childCount - 1, scrollY)
    }

    /**
     * The offset counts from the start of the target child's top margin; an out-of-range index
     * does nothing.
     */
    fun scrollToChild(index: Int, offset: Int) {
        if (layout.childCount == 0 || index < 0 || index >= layout.childCount) return
        var scrollY = offset
        for (i in 0 until index) {
            val child = layout.getChildAt(i) ?: continue
            val lp = child.layoutParams as ViewGroup.MarginLayoutParams
            scrollY += child.height + lp.topMargin + lp.bottomMargin
        }
        layout.scrollTo(layout.scrollX, scrollY)
    }

    /**
     * The threshold is compared with tops in layout coordinates, unaffected by the layout's
     * scroll.
     */
    fun scrollChildrenToEdge(threshold: Int) {
        for (i in 0 until layout.childCount) {
            val view = layout.getChildAt(i) ?: continue
            val top = view.top
            val refView = findScrollable(view) ?: continue
            if (top >= threshold) {
                refView.scrollToTop()
            } else {
                refView.scrollToBottom()
            }
        }
    }
}
