/*
 * Renders ContentData into a TextView, coloring each link range of its RichSpan. setContent hands
 * the text and span to buildRichText, and child views are reached through findCachedView, which
 * remembers findViewById results per id.
 */
package com.ss.android.uilib.watermark.view

import android.content.Context
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.ss.android.buzz.RichSpan
import com.ss.android.uilib.watermark.model.ContentData
import com.ss.topbuzz.image.R

class BuzzShareContentLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Created lazily on the first lookup; maps a view id to the view found for it.
     */
    private var viewCache: HashMap<Int, View?>? = null

    fun setContent(content: ContentData) {
        (findCachedView(R.id.rich_text) as TextView).text = buildRichText(content.text, content.span)
    }

    fun buildRichText(s: String?, richSpan: RichSpan?): SpannableStringBuilder {
        val spanText = s ?: ""
        val contentText = SpannableStringBuilder(spanText)
        // Null text becomes an empty builder, and a null span or null link list leaves the text
        // unstyled.
        if (richSpan != null) {
            richSpan.getLinks()?.forEach {
                // Clamp the span range to the text bounds
                val dealStart = it.getStart().coerceAtLeast(0)
                // End is start plus length, capped at the text length and then floored at 0. Start
                // is floored at 0 and capped at end, so 0 <= start <= end <= length. Example:
                // start 8, length 10 on 12 chars spans 8..12, and start 20 on 12 chars collapses
                // to an empty 12..12 span.
                val dealEnd = (it.getStart() + it.getLength()).coerceAtMost(contentText.length).coerceAtLeast(0)
                contentText.setSpan(ForegroundColorSpan(context.resources.getColor(R.color.c7)),
                        dealStart.coerceAtMost(dealEnd), dealEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
        return contentText
    }

    fun findCachedView(resId: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var ret = viewCache?.get(resId)
        // HashMap.get returns null both for a missing key and for a stored null, so an id that
        // findViewById cannot resolve is searched again on every call.
        if (ret == null) {
            ret = findViewById(resId)
            viewCache?.put(resId, ret)
        }
        return ret
    }
}
