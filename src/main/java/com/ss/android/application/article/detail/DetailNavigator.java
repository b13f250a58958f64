/*
 * Lazily created singleton that builds intents for the detail and video screens and starts the
 * detail screen for one article by its ids, with the entry point recorded in event parameters.
 */
package com.ss.android.application.article.detail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ss.android.application.article.detail.module.ToolbarHelper;
import com.ss.android.framework.statistic.context.EventParams;

public class DetailNavigator {
    /**
     * Made volatile together with the double check in getInstance, so only one fully built
     * instance is published.
     */
    private static volatile DetailNavigator instance;

    public static DetailNavigator getInstance() {
        if (instance == null) {
            synchronized (DetailNavigator.class) {
                if (instance == null) {
                    instance = new DetailNavigator();
                }
            }
        }
        return instance;
    }

    public Intent createDetailIntent(Context context) {
        return new Intent(context, ToolbarHelper.secondClass);
    }

    public Intent createVideoIntent(Context context) {
        return new Intent(context, ToolbarHelper.firstClass);
    }

    public void openDetail(Context context, long groupId, long itemId, int aggrType, String detailSource, String enterFrom, boolean isStartComment) {
        Intent intent = createDetailIntent(context);
        // Android needs FLAG_ACTIVITY_NEW_TASK to start an activity from a non-Activity context.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // Marks a single-article open; BaseDetailFragment reads the same key into isActive.
        intent.putExtra("view_single_id", true);
        intent.putExtra("group_id", groupId);
        intent.putExtra("item_id", itemId);
        intent.putExtra("aggr_type", aggrType);
        intent.putExtra("detail_source", detailSource);
        intent.putExtra("is_jump_comment", isStartComment);
        EventParams eventParams = new EventParams(DetailNavigator.class);
        eventParams.putString("enter_from", enterFrom);
        // enter_from travels in a fresh bundle built from EventParams and merged into the extras.
        intent.putExtras(eventParams.attachToBundle((Bundle) null));

        context.startActivity(intent);
    }
}
