/*
 * Receives a named share action for an activity, together with a ShareHandler.ShortUrlCallback.
 */
package com.ss.android.application.article.share.action;

import android.app.Activity;

import com.ss.android.application.article.share.ShareHandler;

public interface ShareActionListener {
    void onShareAction(Activity activity, String actionType, ShareHandler.ShortUrlCallback shortUrlCallback);
}
