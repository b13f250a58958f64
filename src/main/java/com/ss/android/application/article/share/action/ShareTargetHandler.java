/*
 * Handles a share intent for one summary and channel in place of the event listener, and reports
 * back through the given ShareIntentCallback.
 */
package com.ss.android.application.article.share.action;

import android.app.Activity;
import android.content.Intent;

import com.ss.android.share.IShareSummary;

public interface ShareTargetHandler {
    void handleTarget(ShareIntentCallback callback,
                      Intent intent,
                      String channel,
                      Activity activity,
                      IShareSummary iShareSummary);
}
