/*
 * Fills the share header row from HeaderData: the avatar and its auth-type display, the app icon,
 * the user name prefixed with "@" and the app name.
 */
package com.ss.android.uilib.watermark.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import com.ss.android.uilib.base.CircularImageView
import com.ss.android.uilib.base.page.SSCircleImageView
import com.ss.android.uilib.watermark.model.HeaderData
import com.ss.topbuzz.image.R

class BuzzShareUserHeaderLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : RelativeLayout(context, attrs, defStyleAttr) {

    /**
     * Lazily created map from view id to the view found for it.
     */
    private var viewCache: HashMap<Int, View?>? = null

    fun bind(header: HeaderData) {
        (findCachedView(R.id.user_icon) as SSCircleImageView)
                .setImageDrawable(header.avatarDrawable ?: context.resources.getDrawable(R.drawable.ic_user_avatar_default))

        (findCachedView(R.id.user_icon) as SSCircleImageView).loadDrawable(header.authorInfo?.getAuthType())

        (findCachedView(R.id.app_icon) as CircularImageView).setImageDrawable(header.appIconDrawable)
        (findCachedView(R.id.user_name) as TextView).text = "@" + header.userName
        (findCachedView(R.id.app_name) as TextView).text = header.appName
    }

    /**
     * Null lookups are not cached as hits, so a missing id triggers findViewById on every call.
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
