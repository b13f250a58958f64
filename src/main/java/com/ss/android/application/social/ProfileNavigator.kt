/*
 * Helpers for the profile-update link. One checks a URL against a fixed profile-update address.
 * The other opens the profile screen for the signed-in account, using the id, avatar and name from
 * SocialAccountManager.
 */
package com.ss.android.application.social

import android.content.Context
import com.ss.android.application.app.core.SocialAccountManager
import com.ss.android.application.app.nativeprofile.entry.ProfileLauncher
import com.ss.android.framework.statistic.context.EventParams

object ProfileNavigator {

    fun isProfileUpdateUrl(openUrl: String): Boolean {
        // Exact, case-sensitive string match, so any extra query string, trailing slash or other
        // casing returns false.
        return "sslocal://profile.example/update_profile" == openUrl
    }

    fun openProfileEditor(context: Context, eventParams: EventParams?): Boolean {
        ProfileLauncher.getInstance().openProfile(
            context, SocialAccountManager.getInstance().userId, SocialAccountManager.getInstance().avatarUrl,
            SocialAccountManager.getInstance().userName, "update_profile", "notification_page", eventParams
        )
        // Always reports success; any failure inside openProfile is not reflected here.
        return true
    }
}
