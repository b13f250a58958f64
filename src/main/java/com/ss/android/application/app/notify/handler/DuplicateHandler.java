/*
 * Drops a push when the same message id was already received within the last 12 hours, logging and
 * reporting the drop as a duplicated article. Only pass-through messages with a non-zero filter
 * flag that are neither delayed shows nor interaction pushes are checked. Each check also posts
 * the new id entry to AppData as message 10010, whether or not it turned out to be a duplicate.
 */
package com.ss.android.application.app.notify.handler;

import android.content.Context;
import android.os.Message;

import com.bytedance.common.utility.Logger;
import com.ss.android.application.app.core.AppData;
import com.ss.android.application.app.notify.push.PushMessage;
import com.ss.android.application.app.notify.stats.NotifyStatsReporter;
import com.ss.android.utils.kit.IdCache;
import com.ss.android.utils.kit.file.FileLogger;

public class DuplicateHandler implements NotifyHandler {
    private final static String TAG = "c";

    @Override
    public boolean handle(Context context, PushMessage pushMessage) {
        return checkDuplicate(context, AppData.getInstance(), pushMessage);
    }

    private static boolean checkDuplicate(Context context, AppData appData, PushMessage msg) {
        if (isDuplicateCandidate(msg, msg.id, System.currentTimeMillis(), appData)) {
            FileLogger.write(context, "MessageExisted drop exist message ");

            NotifyStatsReporter.reportFilter(context, msg, "Duplicated Article",
                    "duplicated_article");
            // Returning true ends the chain, so no later handler sees a duplicate.
            return true;
        }
        return false;
    }

    private static boolean isDuplicateCandidate(PushMessage msg, long messageId, long receiveTime, AppData appData) {
        // The tests short-circuit, so isRecentDuplicate runs, and posts to AppData, only when
        // every earlier test passes.
        return msg.passThrough != 0
                && msg.filter != 0
                && !msg.isFromDelayShow()
                && !msg.isInteractionPush()
                && isRecentDuplicate(messageId, receiveTime, appData);
    }

    private static boolean isRecentDuplicate(long messageId, long receiveTime, AppData appData) {
        if (Logger.isDebug()) {
            Logger.d("PushService " + TAG, "handleMessageExisted");
        }

        IdCache.IdEntry entry = appData.createIdEntry(messageId, receiveTime);

        // A stored match is not enough on its own, because the age check below can still clear it.
        boolean recentlyReceivedTheSameId = appData.containsIdEntry(entry);

        if (recentlyReceivedTheSameId) {
            IdCache.IdEntry lastMessageId = appData.findIdEntry(entry);
            // If findIdEntry returns null despite the contains check, the message still counts as
            // a duplicate.
            if (lastMessageId != null) {
                if (Logger.isDebug()) {
                    Logger.d("PushService " + TAG,
                            " messageId.receive_time - lastMessageId.receive_time = "
                                    + String.valueOf(entry.timestamp - lastMessageId.timestamp));
                }
                // The gap is in milliseconds, and 12 hours is 43,200,000 ms. A repeat 13 hours
                // later (46,800,000 ms) is treated as new. A repeat 11 hours later, or exactly 12
                // hours later, stays a duplicate.
                if (entry.timestamp - lastMessageId.timestamp > 1000 * 60 * 60 * 12) {// 12 hours
                    recentlyReceivedTheSameId = false;
                }
            }
        }

        // This message is posted on every call that gets this far, duplicate or not, and carries
        // the entry built for this receive time.
        Message msg = new Message();
        msg.what = 10010;
        msg.arg1 = 1;
        msg.obj = entry;
        appData.postMessage(msg);

        return recentlyReceivedTheSameId;
    }
}
