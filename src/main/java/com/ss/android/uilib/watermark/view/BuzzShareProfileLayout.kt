/*
 * Fills a profile watermark card. It sets the avatar and passes the author's auth type to it,
 * fills the name, follower title and hint text, and adds the app logo and app hint. Children are
 * found by id through findCachedView, which caches hits per id.
 */
package com.ss.android.uilib.watermark.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.ss.android.buzz.UserAuthorInfo
import com.ss.android.uilib.base.SSImageView
import com.ss.android.uilib.base.page.SSCircleImageView
import com.ss.topbuzz.image.R

class BuzzShareProfileLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Lazily created map from view id to the view found for it.
     */
    private var viewCache: HashMap<Int, View?>? = null

    /**
     * A null profile falls back to the default avatar, and a null authorInfo sends a null auth
     * type to loadDrawable. An empty description is replaced by profile_water_mark_hint formatted
     * with appName, or by plain appName if that call yields null. app_hint always shows the same
     * hint string.
     */
    fun bindProfile(profile: Drawable?, name: String, title: String, description: String,
                    appIcon: Int, appName: String, authorInfo: UserAuthorInfo?) {
        (findCachedView(R.id.profile_avatar_iv) as SSCircleImageView)
                .setImageDrawable(profile ?: resources.getDrawable(R.drawable.ic_user_avatar_default))

        (findCachedView(R.id.profile_avatar_iv) as SSCircleImageView).loadDrawable(authorInfo?.getAuthType())

        (findCachedView(R.id.profile_username_tv) as TextView).text = name
        (findCachedView(R.id.profile_follower_tv) as TextView).text = title
        (findCachedView(R.id.profile_hint_tv) as TextView)
                .text = if (description.isEmpty()) context?.getString(R.string.profile_water_mark_hint, appName)?:appName
                else description

        (findCachedView(R.id.app_logo) as SSImageView).setImageResource(appIcon)
        (findCachedView(R.id.app_hint) as TextView)
                .text = context?.getString(R.string.profile_water_mark_hint, appName) ?: appName
    }

    /**
     * Stored nulls are not treated as hits, so unresolved ids are searched each time.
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
