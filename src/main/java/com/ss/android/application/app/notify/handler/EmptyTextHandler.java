/*
 * Ends the chain for any push with empty text, so nothing later handles it. When such a message is
 * not pass-through, the app is brought up from its launch intent instead. When it has a group id,
 * the empty text is also reported as the show cause.
 */
package com.ss.android.application.app.notify.handler;

import android.content.Context;
import android.content.Intent;

import com.ss.android.application.app.notify.push.PushMessage;
import com.ss.android.application.app.notify.stats.NotifyStatsReporter;
import com.ss.android.framework.IntentHelper;
import com.ss.android.utils.kit.string.StringUtils;

public class EmptyTextHandler implements NotifyHandler {

    @Override
    public boolean handle(Context context, PushMessage pushMessage) {
        return handleEmptyText(context, pushMessage);
    }

    private boolean handleEmptyText(Context context, PushMessage msg) {
        if (StringUtils.isEmpty(msg.text)) {
            if (msg.passThrough == 0) {
                launchAppSilently(context);
            }
            // Messages without a group id are dropped without any report.
            if (msg.groupId != 0) {
                NotifyStatsReporter.reportNotifyCause(context, msg, "MessageShowHandler.handleMessage", "text is null", 0);
            }
            return true;
        }
        return false;
    }

    private static void launchAppSilently(Context context) {
        if (context == null) {
            return;
        }
        // Any failure to resolve or start the launch intent is swallowed, and the message is still
        // consumed because handleEmptyText returns true.
        try {
            Intent intent = IntentHelper.getLaunchIntent(context, "com.ss.android.article.topbuzzvideo.india");
            if (intent == null) {
                return;
            }

            // NEW_TASK is needed because the context passed in may not be an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("from_notification", true);

            context.startActivity(intent);
        } catch (Throwable e) {

        }
    }
}
