/*
 * Text view that suppresses its own click when a link inside its text was hit during the current
 * touch, and keeps an author name with a span item built from it. onTouchEvent clears linkHit
 * before the base touch handling runs, so the flag must be set during that handling for
 * performClick to skip the view click.
 */
package com.ss.android.buzz.richspan

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import com.ss.android.buzz.BuzzAuthor
import com.ss.android.buzz.RichSpan
import com.ss.android.uilib.base.SSTextView

@SuppressLint("all")
class CustomRichSpanView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
    SSTextView(context, attrs, defStyleAttr) {

    private var authorText = ""
    private var richSpanItem: RichSpan.RichSpanItem? = null
    var linkHit: Boolean = false

    override fun performClick(): Boolean {
        // Returning true without calling super reports the click as handled, so the view's own
        // click listener does not fire.
        if (linkHit)
            return true

        return super.performClick()
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        linkHit = false
        return super.onTouchEvent(event)
    }

    fun setAuthor(author: BuzzAuthor?) {
        // A null author leaves both the name text and the span item unchanged.
        author?.let {
            authorText = it.name ?: ""
            richSpanItem = RichSpan.RichSpanItem(
                it.link ?: "",
                0, it.name?.length ?: 0, 0, null, null
            )
        }
    }
}
