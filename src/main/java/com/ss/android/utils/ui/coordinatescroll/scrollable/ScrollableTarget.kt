/*
 * Contract the helper uses to drive an inner vertical scroller.
 */
package com.ss.android.utils.ui.coordinatescroll.scrollable

interface ScrollableTarget {
    fun scrollByAmount(delta: Int): Int
    fun scrollToTop()
    fun scrollToBottom()
}
