/*
 * Fills the watermark image card. The header and text sections are hidden when they have nothing
 * to show, and the main image is set. An optional banner is sized to 30% of the screen width, and
 * portrait images also shift it vertically. Every child is reached by id through findCachedView,
 * which caches lookups per id.
 */
package com.ss.android.uilib.watermark.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout

import com.ss.android.uilib.base.SSImageView
import com.ss.android.uilib.util.ViewUtils
import com.ss.android.uilib.watermark.model.ContentData
import com.ss.android.uilib.watermark.model.HeaderData
import com.ss.android.utils.AndroidUtils
import com.ss.topbuzz.image.R

class BuzzShareImageLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : RelativeLayout(context, attrs, defStyleAttr) {
    /**
     * Created lazily; holds the views already found, keyed by id.
     */
    private var viewCache: HashMap<Int, View?>? = null

    fun bind(headerData: HeaderData, contentData: ContentData, drawable: Drawable?, bannerId: Int) {
        val headerLayout = findCachedView(R.id.header) as BuzzShareUserHeaderLayout
        // The header shows only when there is a user name; the other HeaderData fields are not
        // checked here.
        if (headerData.userName.isEmpty()) {
            headerLayout.visibility = View.GONE
        } else {
            headerLayout.visibility = View.VISIBLE
            headerLayout.bind(headerData)
        }

        val contentLayout = findCachedView(R.id.content) as BuzzShareContentLayout
        // The text section shows only for non-null, non-empty text.
        if (contentData.text.isNullOrEmpty()) {
            contentLayout.visibility = View.GONE
        } else {
            contentLayout.visibility = View.VISIBLE
            contentLayout.setContent(contentData)
        }

        val displayMetrics = contentLayout.context.resources.displayMetrics
        // The content view is measured at exactly the screen width with unbounded height, so its
        // measuredHeight can be read below before layout runs. This happens even when the view was
        // just set to GONE.
        contentLayout.findCachedView(R.id.content)!!.measure(
                MeasureSpec.makeMeasureSpec(displayMetrics.widthPixels, MeasureSpec.EXACTLY),
                MeasureSpec.UNSPECIFIED)

        // With no drawable, the image and banner views keep whatever state they had before.
        if (drawable != null) {
            (findCachedView(R.id.image) as SSImageView).setImageDrawable(drawable)
            // A bannerId of zero or less hides the banner.
            if (bannerId > 0) {
                val bannerDrawable = context.resources.getDrawable(bannerId)
                val screenWidth = ViewUtils.getScreenWidth(context)
                // Estimated card height in pixels: the image scaled to screen width, plus 46dp,
                // plus the measured text height. Example: a 600x900 image on a 1080px screen
                // scales to 900*1080/600 = 1620, then the 46dp and text height are added.
                val contentHeight = drawable.intrinsicHeight * screenWidth / drawable.intrinsicWidth + AndroidUtils.dipToPx(46, context).toInt() + findCachedView(R.id.content)!!.measuredHeight
                val params = (findCachedView(R.id.banner) as SSImageView).layoutParams

                // For portrait images, contentHeight always exceeds screenWidth, so the 0.66 term
                // is negative and moves the banner up from the text height. Landscape or square
                // images get no offset.
                if (drawable.intrinsicWidth < drawable.intrinsicHeight) {
                    (findCachedView(R.id.banner) as SSImageView).translationY = (findCachedView(R.id.content)!!.measuredHeight + (screenWidth - contentHeight) * 0.66f)
                } else {
                    (findCachedView(R.id.banner) as SSImageView).translationY = 0f
                }
                // Example: a 1080px screen gives a 324px-wide banner, and a 200x100 banner
                // drawable then gets a height of 324*100/200 = 162px.
                params.width = screenWidth * 3 / 10
                params.height = params.width * bannerDrawable.intrinsicHeight / bannerDrawable.intrinsicWidth
                (findCachedView(R.id.banner) as SSImageView).layoutParams = params
                (findCachedView(R.id.banner) as SSImageView).setImageDrawable(bannerDrawable)
                (findCachedView(R.id.banner) as SSImageView).visibility = View.VISIBLE
            } else {
                (findCachedView(R.id.banner) as SSImageView).visibility = View.GONE
            }
        }
    }

    /**
     * A null result is not remembered, so missing ids are looked up again on each call.
     */
    fun findCachedView(resId: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var ret = viewCache?.get(resId)
        if (ret == null) {
            ret = findViewById(resId)
            viewCache?.put(resId, ret)
        }
        return ret
    }
}
