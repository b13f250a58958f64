/*
 * Routes a share request for one summary into the ShareManager singleton, picking one of two UI
 * paths by the summary's media type. shareInternal hands the summary and the EventParams given at
 * construction to shareSummary. Videos and GIFs go to shareWithUiOptions, which also receives this
 * handler; everything else goes to shareWithUi. The activity-result and packSummary hooks do
 * nothing here.
 */
package com.ss.android.application.article.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ss.android.application.article.share.action.ShareManager;
import com.ss.android.framework.statistic.context.EventParams;
import com.ss.android.share.IShareSummary;
import com.ss.android.share.ShareListener;
import com.ss.android.share.ShareParams;

public class ArticleShareHandler extends ShareHandler {
    /**
     * Statistics context sent with every share from this handler; it is null when the no-argument
     * constructor is used, and is then forwarded as null.
     */
    private EventParams statistic;

    public ArticleShareHandler() {
    }

    public ArticleShareHandler(EventParams eventParams_) {
        statistic = eventParams_;
    }

    @Override
    void onActivityResult(
            Activity activity,
            IShareSummary iShareSummary,
            ShareListener shareListener,
            int requestCode,
            int resultCode,
            Intent data) {
    }

    @Override
    public void packSummary(Context context, ShareParams shareParams, IShareSummary iShareSummary) {

    }

    @Override
    boolean shareInternal(
            Activity activity,
            IShareSummary iShareSummary,
            ShareListener shareListener) {
        // Returns true whatever the UI flow later does with the share.
        shareSummary(activity, iShareSummary, statistic);
        return true;
    }

    private void shareSummary(Activity activity, IShareSummary iShareSummary, EventParams ep) {
        if (iShareSummary.isVideo() || iShareSummary.isGif()) {
            shareWithFlag(iShareSummary, activity, iShareSummary.isGif(), ep);
        } else {
            // For summaries that are neither video nor GIF, the summary's image URL fills the
            // channel argument.
            shareWithChannel(iShareSummary, activity, iShareSummary.getImgUrl(), ep);
        }
    }

    public void shareWithFlag(IShareSummary summary, Activity activity, boolean isGif, EventParams eventParams) {
        ShareManager.getInstance().shareWithUiOptions(summary, activity, isGif, eventParams, this);
    }

    public void shareWithChannel(IShareSummary summary, Activity activity, String channel, EventParams eventParams) {
        ShareManager.getInstance().shareWithUi(summary, activity, channel, eventParams);
    }

    public void bindActivity(Activity activity) {
        ShareManager.getInstance().bindActivity(activity);
    }
}
