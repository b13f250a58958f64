/*
 * Inflates a title bar with back and more buttons, an avatar and a title, and forwards button
 * clicks to the AbemaPageCallback given to setClickCallBack. Clicks that arrive before a callback
 * is set do nothing.
 */
package com.ss.android.application.article.detail.abemaTV

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.alvabex.buzzvideo.R
import com.ss.android.uilib.ThrottledClickListener

class AbemaTitleBarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : RelativeLayout(context, attrs, defStyleAttr) {

    private var callback: AbemaPageCallback? = null

    // Declared before init so the buttons get a non-null listener
    private val clickListener = object : ThrottledClickListener() {
        override fun onSafeClick(v: View?) {
            // Routed by view id; clicks from any other id are ignored.
            when (v?.id) {
                R.id.abema_titleBar_back -> {
                    callback?.onBackClicked()
                }
                R.id.abema_titleBar_more -> {
                    callback?.onMoreClicked()
                }
            }
        }

    }

    private val backButton: ImageView
    private val moreButton: ImageView
    private val avatarView: ImageView
    private val titleView: TextView

    init {
        // Inflates with this view as root, so the lookups below search the inflated children; each
        // !! throws if the layout lacks that id.
        inflate(context, R.layout.abema_title_bar, this)
        setBackgroundColor(ContextCompat.getColor(context, R.color.C0_test))
        backButton = this.findViewById(R.id.abema_titleBar_back)!!
        moreButton = this.findViewById(R.id.abema_titleBar_more)!!
        avatarView = this.findViewById(R.id.abema_titleBar_avatar)!!
        titleView  = this.findViewById(R.id.abema_titleBar_text)!!
        backButton.setOnClickListener(clickListener)
        moreButton.setOnClickListener(clickListener)
    }

    /**
     * Replaces any earlier callback, so only one receiver is held at a time.
     */
    fun setClickCallBack(callback: AbemaPageCallback) {
        this.callback = callback
    }
}
