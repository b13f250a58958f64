/*
 * An SSImageView clipped to per-corner radii from XML. The delegate reads the attributes at
 * construction and gets a new clip rectangle on each size change. draw() is routed through the
 * delegate's clipped drawing, which calls back into drawContent for the normal image drawing.
 */
package com.ss.android.uilib.roundcorner

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import com.ss.android.uilib.base.SSImageView

open class RoundCornerImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    SSImageView(context, attrs, defStyleAttr), ContentDrawer {
    private val delegate = RoundCornerDelegate(this)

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
