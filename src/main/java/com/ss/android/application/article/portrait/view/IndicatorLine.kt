/*
 * Draws a horizontal bar split at a fraction of its width, with a different colour on each side of
 * the split. progress is read from the first IndicatorLine styleable attribute when attributes are
 * given, and every later assignment calls invalidate so the bar is redrawn.
 */
package com.ss.android.application.article.portrait.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View

import com.alvabex.buzzvideo.R

class IndicatorLine @JvmOverloads constructor(context: Context,
                                              attrs: AttributeSet?,
                                              defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {
    var progress: Float = 0f
        set(value) {
            field = value
            invalidate()
        }

    private val progressColor: Int

    private val trackColor: Int

    init {
        attrs?.let {
            val array = context.obtainStyledAttributes(it, R.styleable.IndicatorLine)
            progress = array.getFloat(0, 0f)
            array.recycle()
        }

        progressColor = resources.getColor(R.color.C4_test)

        trackColor = resources.getColor(R.color.C7_test)
    }

    private val paint = Paint()

    private val bounds = Rect()

    override fun onDraw(canvas: Canvas) {
        paint.style = Paint.Style.FILL
        paint.isAntiAlias = true
        paint.color = progressColor

        // The split is width times progress, truncated: width 200 and progress 0.25 give 50, so
        // the first rect spans 50..200 and the second 0..50; progress outside 0..1 is not clamped
        // here.
        bounds.left = (width * progress).toInt()
        bounds.top = 0
        bounds.right = width
        bounds.bottom = height

        canvas?.drawRect(bounds, paint)

        bounds.left = 0
        bounds.right = (width * progress).toInt()
        paint.color = trackColor

        canvas?.drawRect(bounds, paint)
    }
}
