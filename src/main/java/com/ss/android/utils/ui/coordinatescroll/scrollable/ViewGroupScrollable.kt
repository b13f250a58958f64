/*
 * Adapts a scrolling ViewGroup to ScrollableTarget through its own scrollY, hiding its vertical
 * scrollbar.
 */
package com.ss.android.utils.ui.coordinatescroll.scrollable

import android.view.ViewGroup

class ViewGroupScrollable<T : ViewGroup>(private val view: T) : ScrollableTarget {

    init {
        view.isVerticalScrollBarEnabled = false
    }

    /**
     * Reports the change in scrollY, so any clamping by the view is reflected: a 300 request that
     * stops after 120 returns 120.
     */
    override fun scrollByAmount(delta: Int): Int {
        val startY = view.scrollY
        view.scrollBy(0, delta)
        return view.scrollY - startY
    }

    override fun scrollToTop() {
        view.scrollBy(0, -view.scrollY)
    }

    override fun scrollToBottom() {
        // Aims at the lowest child bottom plus its margin.
        view.scrollBy(0, getMaxChildBottom() - view.scrollY)
    }

    private fun getMaxChildBottom(): Int {
        var max = 0
        for (i in 0 until view.childCount) {
            val child = view.getChildAt(i) ?: continue
            val lp = child.layoutParams as? ViewGroup.MarginLayoutParams
            max = Math.max(max, child.bottom + (lp?.bottomMargin ?: 0))
        }
        return max
    }
}
