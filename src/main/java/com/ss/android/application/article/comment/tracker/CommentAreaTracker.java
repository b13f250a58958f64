/*
 * Builds an enter-comment-area statistics event from the given params, merges the category and
 * common item params into its v3 map, and reports it.
 */
package com.ss.android.application.article.comment.tracker;

import android.util.Log;

import com.ss.android.framework.statistic.context.EventParams;
import com.ss.android.framework.statistic.context.EventParamUtils;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.framework.statistic.event.StatEventParams;

public class CommentAreaTracker {

    public static void reportEnterCommentArea(EventParams iEventParams) {
        StatEventParams.EnterCommentAreaEvent enterCommentAreaEvent = new StatEventParams.EnterCommentAreaEvent(iEventParams);
        // Common item params are built with a null second argument and then wrapped with the
        // category params before merging.
        enterCommentAreaEvent.combineMapV3(EventParamUtils.categoryParams(iEventParams,
                                                                          EventParamUtils.itemCommonParams(iEventParams, null)));
        Log.d("zs_tag", "EnterCommentAreaEvent");
        EventReporter.reportEvent(enterCommentAreaEvent);
    }
}
