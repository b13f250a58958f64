/*
 * Carries author and app details for the share header; drawable and author-info fields are
 * optional, mutable and default to null.
 */
package com.ss.android.uilib.watermark.model

import android.graphics.drawable.Drawable

import com.ss.android.buzz.UserAuthorInfo

class HeaderData(val userAvatar: String, val userName: String, val appLogo: Int,
                 val appName: String, var avatarDrawable: Drawable? = null,
                 var appIconDrawable: Drawable? = null, var authorInfo: UserAuthorInfo? = null) {
}
