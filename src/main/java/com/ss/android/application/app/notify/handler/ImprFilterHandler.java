/*
 * Stops a push whose target article the user has already read, or has already been shown,
 * according to the status AppData resolves from the message's open URL. Only pass-through messages
 * with a non-zero filter flag are checked. A filtered message is logged and reported with a reason
 * matching its status before the chain ends. Interaction pushes always pass. So do all messages in
 * the GP flavor when impression filtering is turned off in debug settings.
 */
package com.ss.android.application.app.notify.handler;

import android.content.Context;

import com.ss.android.application.app.core.AppData;
import com.ss.android.application.app.debug.DebugSettings;
import com.ss.android.application.app.notify.push.PushMessage;
import com.ss.android.application.app.notify.stats.NotifyStatsReporter;
import com.ss.android.framework.statistic.StatisticFlags;
import com.ss.android.utils.kit.file.FileLogger;
import com.ss.android.utils.kit.string.StringUtils;

public class ImprFilterHandler implements NotifyHandler {

    @Override
    public boolean handle(Context context, PushMessage pushMessage) {
        return handleImpr(context, pushMessage);
    }

    private boolean handleImpr(Context context, PushMessage msg) {
        if (msg == null || context == null) {
            return false;
        }
        String openUrl = msg.openUrl;
        int passThrough = msg.passThrough;
        int filter = msg.filter;
        AppData appData = AppData.getInstance();

        // Other messages skip the lookup and continue down the chain.
        if (passThrough != 0 && filter != 0) {
            int imprStatus = getImprStatus(openUrl, appData);

            boolean filtered = shouldFilterImpr(msg, imprStatus);
            if (filtered) {
                FileLogger.write(context, "skip notify " + openUrl);

                // shouldFilterImpr returns true only for statuses 1 and 2, so one of the branches
                // below always fills both reasons.
                String filterReason = null, filterReasonEN = null;
                if (imprStatus == 2) {
                    filterReason = "Read Article";
                    filterReasonEN = "read_article";
                } else if (imprStatus == 1) {
                    filterReason = "Impr Article";
                    // Status 1 is reported under the same English key as the id-based duplicate
                    // check.
                    filterReasonEN = "duplicated_article";
                }
                NotifyStatsReporter.reportFilter(context, msg, filterReason, filterReasonEN);
            }
            return filtered;
        }
        return false;
    }

    // 0: not seen, 1: already shown, 2: already read
    private static int getImprStatus(String openUrl, AppData appData) {
        // An empty URL, or a lookup that throws, counts as status 0, which never filters.
        if (StringUtils.isEmpty(openUrl)) {
            return 0;
        }
        try {
            return appData.resolveDetailLinkType(openUrl);
        } catch (Throwable e) {
        }
        return 0;
    }

    private static boolean shouldFilterImpr(PushMessage msg, int imprStatus) {
        if (msg.isInteractionPush()) {
            return false;
        }
        if (StatisticFlags.isGpFlavor() && DebugSettings.isImprFilterDisabled()) {
            return false;
        }
        // Read articles (2) are always dropped. Already-shown articles (1) are dropped only when
        // the message enables the impression filter and is not a delayed show, so a delayed show
        // of a seen article still goes through.
        switch (imprStatus) {
            case 2:
                return true;
            case 1:
                if (msg.isFromDelayShow()) {
                    return false;
                }
                return msg.enableImprFilter;
            case 0:
            default:
                return false;
        }
    }
}
