package com.ss.android.application.app.feedback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ss.android.framework.handler.MessageHandler2;
import com.ss.android.framework.urlhandler.WebUrlInterceptor;

/**
 * What the feedback module offers the rest of the app; FeedBackMoudleInit is it.
 */
public interface FeedbackDepend {
    void jumpToFeedBackPage(Context context, Bundle enterActionInfo);

    Intent getFeedBackIntent(Context context);

    void finishPage(Context context, boolean isSent);

    boolean isMyFeedBackActivity(Activity context);

    /**
     * Results of the refresh come back through the given handler.
     */
    void doRefreshFeedback(MessageHandler2 handler, boolean isPinned, boolean hasShow, boolean update);

    WebUrlInterceptor getJsBridgeHandler(Context context);

    void clearData(Context context);

    void closeDB();

    /**
     * The max flag picks which end of the stored id range is returned.
     */
    long getMaxMinId(Context context, boolean max);
}
