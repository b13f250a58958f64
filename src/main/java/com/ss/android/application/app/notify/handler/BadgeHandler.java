/*
 * Sets the launcher icon badge from a push message's badgeCount and reports whether that worked.
 * It never stops the handler chain, and every failure is swallowed.
 */
package com.ss.android.application.app.notify.handler;

import android.content.Context;

import com.ss.android.application.app.notify.push.PushMessage;
import com.ss.android.application.app.notify.stats.NotifyStatsReporter;
import com.ss.android.framework.page.ForegroundMonitor;

import me.leolin.shortcutbadger.ShortcutBadger;

public class BadgeHandler implements NotifyHandler {

    @Override
    public boolean handle(Context context, PushMessage pushMessage) {
        updateBadge(context, pushMessage);
        return false;
    }


    private static void updateBadge(Context context, PushMessage msg) {
        try {
            // Badge work goes ahead only for pass-through messages with a count of zero or more
            // while the app is in the foreground.
            if (!msg.isPassThrough() || msg.badgeCount < 0 ||
                    !ForegroundMonitor.getInstance().isForeground()) {
                return;
            }
            boolean success = false;
            try {
                // Only local-pull messages are capped. A local-pull count of 150 is written back
                // into the message as 99, while 150 from any other source is applied unchanged.
                if (msg.badgeCount > 99 && msg.isFromLocalPull()) {
                    msg.badgeCount = 99;
                }
                ShortcutBadger.applyCount(context, msg.badgeCount);
                success = true;
            } catch (Exception e) {
            }
            // The badge is reported whether or not applyCount threw, so the stats also record
            // failures.
            NotifyStatsReporter.reportBadge(context, msg, success);
        } catch (Throwable e) {
        }
    }
}
