package com.ss.android.application.app.mine.tpoints.util;

import android.content.Context;

import com.ss.android.application.app.core.SocialAccountManager;

/**
 * The query the points pages take before the common parameters.
 */
public class TPointsUrlUtils {

    /** "?login_status=1" for a signed-in user, "?login_status=0" otherwise. */
    public static String buildQuery(Context context) {
        // Starts with "?", so it must open the query, ahead of any other parameters.
        return "?login_status=" + (SocialAccountManager.getInstance().isLoggedIn() ? 1 : 0);
    }
}
