/*
 * Receives broadcasts, including the one AppNotice attaches to its notification, and hands each
 * intent to AppData.handleAlarmIntent; any exception there is logged at debug level and swallowed.
 */
package com.ss.android.application.app.notify;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bytedance.common.utility.Logger;
import com.ss.android.application.app.core.AppData;

public class AppNoticeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            AppData.getInstance().handleAlarmIntent(context, intent);
        } catch (Exception e) {
            Logger.debug("AppNoticeReceiver", "exception " + e);
        }
    }
}
