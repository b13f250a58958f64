/*
 * Shares a feed article to the platform named by a ShareAction, from the activity currently in
 * front. It builds event params from the optional reporter and the given class, then fills them
 * from the article. It picks a source type from the kind of activity and hands everything to the
 * share module's helper, along with a new ItemActionManager.
 */
package com.ss.android.application.article.feed.helper;

import android.app.Activity;

import com.ss.android.application.app.batchaction.ItemActionManager;
import com.ss.android.application.app.core.AppData;
import com.ss.android.application.app.core.EventReporter;
import com.ss.android.application.app.mainpage.init.BottomTabRouter;
import com.ss.android.application.article.article.CellRef;
import com.ss.android.application.article.detail.module.ToolbarHelper;
import com.ss.android.detailaction.ShareAction;
import com.ss.android.framework.statistic.ViewType;
import com.ss.android.framework.statistic.context.EventParamUtils;
import com.ss.android.framework.statistic.context.EventParams;
import com.ss.android.framework.statistic.event.StatEventParams;
import com.ss.android.uilib.base.page.AbsActivity;

public class ArticleShareHelper {
    public static void shareArticle(ShareAction action, CellRef cellRef, EventReporter reporter, Class clazz) {
        // Nothing happens unless there is a cell, its article and an action.
        if (cellRef == null || cellRef.article == null || action == null) {
            return;
        }

        Activity activity = AppData.getInstance().getCurrentActivity();
        // Sharing needs an AbsActivity host, so a null activity or one of another type drops the
        // call silently.
        if (!(activity instanceof AbsActivity)) {
            return;
        }

        AbsActivity absActivity = (AbsActivity) activity;

        // share source type depends on the current page
        int sourceType = 202;
        // The same view type goes to the share call whatever the page.
        ViewType attr = StatEventParams.ViewTypeRegistry.VIDEO_PLAY_BLAST_SHOW;
        // The main page check wins and gives 201. The value 200 applies only when the activity's
        // class is exactly ToolbarHelper.secondClass, since a subclass does not match; otherwise
        // 202 stays.
        if (BottomTabRouter.isMainPageActivity(absActivity)) {
            sourceType = 201;
        } else if (absActivity != null && (absActivity.getClass() == ToolbarHelper.secondClass)) {
            sourceType = 200;
        }

        EventParams params;
        // With a reporter, the params are built on its param helper; without one, they start from
        // clazz alone.
        if (reporter != null) {
            params = new EventParams(reporter.getEventParamHelper(), clazz);
        } else {
            params = new EventParams(clazz);
        }
        EventParamUtils.fillArticleParams(params, cellRef.article);

        com.ss.android.application.article.share.ArticleShareHelper helper = new com.ss.android.application.article.share.ArticleShareHelper(absActivity, params, buildBatchActionHelper(absActivity), sourceType);
        helper.setPageRef(reporter);
        helper.shareToPlatform(cellRef.article, action.getId(), attr);
    }

    /**
     * Each share call gets a new ItemActionManager bound to the activity and the app-wide AppData.
     */
    private static ItemActionManager buildBatchActionHelper(Activity activity) {
        return new ItemActionManager(activity, AppData.getInstance());
    }
}
