/*
 * Drives the share UI: a channel-based share, and an options-based share for GIF or video that
 * also receives the calling ShareHandler. It also takes the resulting channel id and binds to the
 * hosting activity.
 */
package com.ss.android.application.article.share.action;

import android.app.Activity;

import com.ss.android.application.article.share.ShareHandler;
import com.ss.android.framework.statistic.context.EventParams;
import com.ss.android.share.IShareSummary;

public interface ShareUiListener {
    void shareWithUi(IShareSummary iShareSummary, Activity activity, String channel, EventParams ep);

    void shareWithUiOptions(IShareSummary iShareSummary, Activity activity, boolean isGif, EventParams ep, ShareHandler handler);

    void onUiResult(int channelId);

    void bindActivity(Activity activity);
}
