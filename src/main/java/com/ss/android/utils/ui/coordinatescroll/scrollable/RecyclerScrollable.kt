/*
 * Adapts a RecyclerView to ScrollableTarget, learning how far a scrollBy really moved from the dy
 * of the last onScrolled callback; the listener is registered once at construction and the
 * scrollbar is hidden.
 */
package com.ss.android.utils.ui.coordinatescroll.scrollable

import androidx.recyclerview.widget.RecyclerView

class RecyclerScrollable(private val recyclerView: RecyclerView) : RecyclerView.OnScrollListener(), ScrollableTarget {

    private var scrollDelta = 0

    init {
        recyclerView.addOnScrollListener(this)
        recyclerView.isVerticalScrollBarEnabled = false
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        scrollDelta = dy
    }

    // The actual distance moved is reported back through onScrolled.
    override fun scrollByAmount(delta: Int): Int {
        // Reset first so a call that moves nothing returns 0.
        scrollDelta = 0
        recyclerView.scrollBy(0, delta)
        return scrollDelta
    }

    override fun scrollToTop() {
        recyclerView.scrollBy(0, Int.MIN_VALUE + 1)
    }

    override fun scrollToBottom() {
        recyclerView.scrollBy(0, Int.MAX_VALUE)
    }
}
