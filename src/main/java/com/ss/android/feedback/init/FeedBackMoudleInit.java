/*
 * Connects the feedback module to the app. init publishes this object as FeedRepository's feedback
 * dependency, and the other methods then serve in that role. They open the feedback and
 * my-feedback screens, build the feedback intent, pass a sent flag to an open FeedBackActivity,
 * and create the JS bridge for feedback pages. They also forward clear, close and id queries to
 * the NetworkService store. doRefreshFeedback throttles and starts a background fetch of feedback
 * items, keeping its timing and id state in AppData's feedbackState.
 */
package com.ss.android.feedback.init;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ss.android.application.app.core.AppData;
import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.application.app.core.init.module.IModuleInitAdapter;
import com.ss.android.application.app.feedback.FeedRepository;
import com.ss.android.application.app.feedback.FeedbackDepend;
import com.ss.android.application.app.mainpage.PinnableMainPageItem;
import com.ss.android.feedback.FeedBackActivity;
import com.ss.android.feedback.FeedbackFetchTask;
import com.ss.android.feedback.MyFeedbackActivity;
import com.ss.android.feedback.NetworkService;
import com.ss.android.feedback.webbridge.FeedBackJsBridge;
import com.ss.android.framework.IntentHelper;
import com.ss.android.framework.handler.MessageHandler2;
import com.ss.android.framework.urlhandler.WebUrlInterceptor;

public class FeedBackMoudleInit implements IModuleInitAdapter, FeedbackDepend {

    @Override
    public void init() {
        // The static field keeps only the last object assigned, so this instance is what every
        // reader of that FeedRepository field gets.
        FeedRepository.feedbackDepend = this;
    }

    @Override
    public IModuleInitAdapter get() {
        return this;
    }

    @Override
    public void jumpToFeedBackPage(Context context, Bundle enterActionInfo) {
        // A null context skips navigation instead of building an Intent.
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, FeedBackActivity.class);
        IntentHelper.startActivity(context, intent, enterActionInfo);
    }

    public void jumpToMyFeedBackPage(Context context, Bundle enterActionInfo) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, MyFeedbackActivity.class);
        IntentHelper.startActivity(context, intent, enterActionInfo);
    }

    @Override
    public Intent getFeedBackIntent(Context context) {
        return new Intent(context, FeedBackActivity.class);
    }

    @Override
    public void finishPage(Context context, boolean isSent) {
        // Any other context, including null, is ignored, so the flag only reaches a
        // FeedBackActivity.
        if (context != null && context instanceof FeedBackActivity) {
            ((FeedBackActivity) context).setFeedbackSent(isSent);
        }
    }

    @Override
    public boolean isMyFeedBackActivity(Activity context) {
        return context instanceof MyFeedbackActivity;
    }

    /**
     * With update false and a badge interval of 60, the interval becomes 60000 ms, so a lastUpdate
     * 45000 ms ago does nothing and one 60000 ms or more ago starts a fetch; isPinned and hasShow
     * are copied onto the fetched item.
     */
    @Override
    public void doRefreshFeedback(MessageHandler2 face, boolean isPinned, boolean hasShow, boolean update) {
        // Refresh only when forced or once the configured interval has elapsed
        if(update || System.currentTimeMillis() - AppData.getInstance().feedbackState.lastUpdate >= AppData.getInstance().getUpdateBadgeInterval() * 1000L) {
            long max_v = AppData.getInstance().feedbackState.getDbId();
            // A non-positive id triggers a reload of feedbackState from storage before the id is
            // read again, and the reloaded value is used even if it is still non-positive.
            if(max_v <= 0L) {
                AppData.getInstance().feedbackState.load(BaseApplication.getInstance());
                max_v = AppData.getInstance().feedbackState.getDbId();
            }
            // The timestamp is saved before the fetch starts, so a fetch that fails still waits a
            // full interval before the next attempt.
            AppData.getInstance().feedbackState.lastUpdate = System.currentTimeMillis();
            AppData.getInstance().feedbackState.save(BaseApplication.getInstance());
            PinnableMainPageItem item = new PinnableMainPageItem("article-pagenewark-android", 0L, max_v, 50, 0L, 2);
            item.hidden = hasShow;
            item.pinned = isPinned;
            // The task is handed face together with the item and started on its own.
            new FeedbackFetchTask(face, BaseApplication.getInstance(), item).start();
        }
    }

    @Override
    public WebUrlInterceptor getJsBridgeHandler(Context context) {
        return new FeedBackJsBridge(context);
    }

    @Override
    public void clearData(Context context) {
        NetworkService.getInstance().clearData();
    }

    @Override
    public void closeDB() {
        NetworkService.closeDB();
    }

    @Override
    public long getMaxMinId(Context context, boolean max) {
        // The context argument is unused, and max selects which bound NetworkService returns.
        return NetworkService.getInstance().getMaxMinId(max);
    }
}
