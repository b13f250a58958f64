/*
 * Detects whether the soft keyboard is shown by watching layouts of an activity's root view. The
 * constructor registers the detector as a global layout listener. On each layout it measures how
 * much of the root view lies below the window's visible frame. If that gap is larger than 128 dp,
 * converted to pixels, the keyboard counts as open. Registered listeners are then told about the
 * open or closed state.
 */
package com.ss.android.feedback

import android.graphics.Rect
import android.os.Build
import android.view.View
import android.view.ViewTreeObserver
import java.util.LinkedList

class SoftKeyboardDetector(activityRootView: View) :
    ViewTreeObserver.OnGlobalLayoutListener {
    private val listeners = LinkedList<com.ss.android.feedback.SoftKeyboardDetector.KeyboardListener>()
    private val rootView = activityRootView
    private val visibleFrame = Rect()
    private val threshold: Float

    private var keyboardOpen = false

    init {
        // minimum hidden height, in pixels, that counts as an open keyboard
        threshold = DEFAULT_KEYBOARD_HEIGHT * rootView.resources.displayMetrics.density
        // Registration happens at construction, and no method in this class removes the listener.
        rootView.viewTreeObserver.addOnGlobalLayoutListener(this)
    }

    override fun onGlobalLayout() {
        // On API 20 and below, no check runs and listeners are never called.
        if (Build.VERSION.SDK_INT > 20) {
            checkKeyboardVisible()
        }
    }

    private fun checkKeyboardVisible(): Boolean {
        rootView.getWindowVisibleDisplayFrame(visibleFrame)
        // Gives the pixels hidden below the visible frame; for example, a root bottom of 1920 and
        // a frame bottom of 1100 give 820.
        val heightDiff = rootView.bottom - visibleFrame.bottom
        // The comparison is strict, so at density 2 the threshold is 256 and a gap of exactly 256
        // counts as closed.
        val hasChange = heightDiff > this.threshold
        if (hasChange) {
            // The opened event fires only on a change from closed to open, while the closed event
            // fires on every layout below the threshold.
            if (!keyboardOpen) {
                notifyKeyboardOpened(heightDiff)
            }
            keyboardOpen = true
        } else {
            keyboardOpen = false
            notifyKeyboardClosed()
        }
        return hasChange
    }


    fun addListener(listener: com.ss.android.feedback.SoftKeyboardDetector.KeyboardListener) {
        listeners.add(listener)
    }

    fun clearListeners() {
        listeners.clear()
    }


    private fun notifyKeyboardOpened(keyboardHeight: Int) {
        // Listeners run in the order they were added. Adding or clearing listeners inside a
        // callback would make the LinkedList iterator throw ConcurrentModificationException.
        for (listener in listeners) {
            listener.onKeyboardOpened(keyboardHeight)
        }
    }


    private fun notifyKeyboardClosed() {
        for (listener in listeners) {
            listener.onKeyboardClosed()
        }
    }

    companion object {
        private const val DEFAULT_KEYBOARD_HEIGHT = 128
    }

    interface KeyboardListener {
        fun onKeyboardOpened(keyboardHeight: Int)

        fun onKeyboardClosed()
    }
}
