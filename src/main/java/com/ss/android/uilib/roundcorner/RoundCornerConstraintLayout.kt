/*
 * A ConstraintLayout whose whole drawing, children included, is clipped to corner radii read from
 * XML. It creates a RoundCornerHelper directly, applies attributes at construction and passes
 * every new size to it. It routes draw() through drawClipped, which calls back into drawContent
 * for the normal drawing.
 */
package com.ss.android.uilib.roundcorner

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout

class RoundCornerConstraintLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    ConstraintLayout(context, attrs, defStyleAttr), ContentDrawer {
    private val delegate = RoundCornerHelper(this)

    init {
        delegate.applyAttributes(context, attrs, defStyleAttr)
    }

    override fun drawContent(canvas: Canvas) {
        super.draw(canvas)
    }

    override fun onSizeChanged(w: Int, h: Int, oldW: Int, oldH: Int) {
        super.onSizeChanged(w, h, oldW, oldH)
        delegate.updateBounds(width, height)
    }

    override fun draw(canvas: Canvas) {
        delegate.drawClipped(canvas)
    }
}
