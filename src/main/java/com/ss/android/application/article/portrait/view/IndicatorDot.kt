/*
 * Draws an outlined dot that fills the smaller side of the view, and adds a small filled centre
 * when status equals SELECTED_STATUS. The status is read from the first IndicatorDot styleable
 * attribute when attributes are given, else it stays SETTING_STATUS.
 */
package com.ss.android.application.article.portrait.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

import com.alvabex.buzzvideo.R

class IndicatorDot @JvmOverloads constructor(context: Context,
                                             attrs: AttributeSet?,
                                             defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {

    var status: Int = SETTING_STATUS

    private val paint = Paint()

    init {
        attrs?.let {
            val array = context.obtainStyledAttributes(attrs, R.styleable.IndicatorDot)
            status = array.getInt(0, SETTING_STATUS)
            array.recycle()
        }
    }

    companion object {
        const val SETTING_STATUS = 1
        const val SELECTED_STATUS = 2
    }

    override fun onDraw(canvas: Canvas) {
        val centerX = width * 0.5f
        val centerY = height * .5f

        // The radius is half the smaller side: a 40x24 px view gives 12.
        val radius = if (centerX < centerY) centerX else centerY

        // The paint is shared across draws and between the two circles, so each use starts from a
        // reset.
        paint.reset()
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = dpToPx(1f)
        paint.color = resources.getColor(R.color.C4_test)
        paint.isAntiAlias = true

        // Subtracting half the stroke keeps the outline inside the view: with density 2 the stroke
        // is 1*2+0.5 = 2.5 px, so a radius of 12 is drawn at 10.75.
        canvas?.drawCircle(centerX, centerY, radius - paint.strokeWidth * .5f, paint)

        if (status == SELECTED_STATUS) {
            val r = dpToPx(3f)

            paint.reset()
            paint.style = Paint.Style.FILL
            paint.color = resources.getColor(R.color.C7_test)
            paint.isAntiAlias = true

            canvas?.drawCircle(centerX, centerY, r, paint)
        }
    }

    private fun dpToPx(dpValue: Float) =
            dpValue * resources.displayMetrics.density + .5f
}
