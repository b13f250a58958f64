/*
 * Handles the event side of sharing. It launches a share intent either directly or with an intent
 * callback, and decides whether a summary can be shared or is blocked. It also reports whether
 * sharing is enabled overall and receives the channel id that comes back from the UI.
 */
package com.ss.android.application.article.share.action;

import android.app.Activity;
import android.content.Intent;

import com.ss.android.application.article.share.ShareHandler;
import com.ss.android.share.IShareSummary;
import com.ss.android.share.ShareListener;

public interface ShareEventListener {
    void onShare(Intent intent, IShareSummary shareSummary, Activity activity, boolean forceDirect, ShareListener
            shareListener, ShareHandler shareHandler);
    void onShareWithCallback(ShareIntentCallback callback, Intent intent, String channel, Activity activity, IShareSummary cell);
    boolean canShare(IShareSummary cell);
    void onUiResult(int channelId);
    boolean isShareBlocked(IShareSummary cell);
    boolean isShareEnabled();
}
