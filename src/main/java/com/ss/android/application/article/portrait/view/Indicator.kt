/*
 * Inflates the indicator layout into this frame and keeps references to its two dots, the
 * connecting line and the check icon, of which endDot and checkIcon can be reassigned by callers.
 */
package com.ss.android.application.article.portrait.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

import androidx.appcompat.widget.AppCompatImageView

import com.alvabex.buzzvideo.R

/**
 * Indicator for [<] ----- [>] style.
 */
class Indicator @JvmOverloads constructor(context: Context,
                                          attrs: AttributeSet?,
                                          defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {
    private val startDot: IndicatorDot

    var endDot: IndicatorDot

    private val indicatorLine: IndicatorLine

    var checkIcon: AppCompatImageView

    init {
        // Inflating first attaches the layout's children, so the lookups below can find them; each
        // !! throws if the layout lacks that id.
        inflate(context, R.layout.user_portrait_indicator_layout, this)
        startDot = findViewById(R.id.start_dot)!!
        endDot = findViewById(R.id.end_dot)!!
        indicatorLine = findViewById(R.id.indicator_line)!!
        checkIcon = findViewById(R.id.check_icon)!!
    }
}
