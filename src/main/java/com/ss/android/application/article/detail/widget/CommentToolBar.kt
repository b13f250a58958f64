/*
 * Comment input bar that inflates its layout into itself on construction and lets callers change
 * its hint text.
 */
package com.ss.android.application.article.detail.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.alvabex.buzzvideo.R

class CommentToolBar @JvmOverloads constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {

    private lateinit var mCommentInputTips: TextView
    init {
        initView()
    }

    /**
     * Forces full-width, wrap-content layout params on the bar and caches the tip view. A second
     * call inflates the layout into this bar again.
     */
    fun initView() {
        View.inflate(context, R.layout.comment_input_venus, this)
        val lp = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        layoutParams = lp
        mCommentInputTips = findViewById(R.id.comment_input_tip)!!
    }

    fun setCommentTipText(commentInputTips: String) {
        mCommentInputTips.text = commentInputTips
    }
}
