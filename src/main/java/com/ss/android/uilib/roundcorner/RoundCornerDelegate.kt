/*
 * Forwards attribute reading, bounds updates and clipped drawing unchanged to a RoundCornerHelper
 * it creates for the given view, so every wrapped view exposes the same three calls.
 */
package com.ss.android.uilib.roundcorner

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet

class RoundCornerDelegate(view: ContentDrawer) {
    private val helper = RoundCornerHelper(view)
    fun applyAttributes(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
        helper.applyAttributes(context, attrs, defStyleAttr)
    }

    fun updateBounds(width: Int, height: Int) {
        helper.updateBounds(width, height)
    }

    fun drawClipped(canvas: Canvas?) {
        helper.drawClipped(canvas)
    }
}
