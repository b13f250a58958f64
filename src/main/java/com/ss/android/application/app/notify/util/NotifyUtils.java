/*
 * Small helpers for the notification code. JSON and URL parsing return empty or zero values
 * instead of throwing, and logging is gated on the app flavor. Notifications are posted and
 * cancelled through NotifyPopupManager's NotificationManager. There is also badge clearing and
 * string mappings for push channels and switch states.
 */
package com.ss.android.application.app.notify.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.bytedance.common.utility.Logger;
import com.ss.android.application.app.notify.NotifyPopupManager;
import com.ss.android.application.app.schema.UrlRouter;
import com.ss.android.framework.statistic.CrashReporter;
import com.ss.android.framework.statistic.StatisticFlags;

import org.json.JSONObject;

public class NotifyUtils {
    public static final String TAG = "b";

    /**
     * Null, empty or malformed input yields an empty JSONObject, never null.
     */
    public static JSONObject parseJson(String output) {
        JSONObject result = new JSONObject();
        try {
            if (!TextUtils.isEmpty(output)) {
                result = new JSONObject(output);
            }
        } catch (Exception ignore) {

        }
        return result;
    }

    /**
     * Produces the extra JSON {"message_is_local_pull":true} as a string, or an empty string if
     * building it fails.
     */
    public static String localPullMessage() {
        String result = "";
        try {
            JSONObject extra = new JSONObject();
            extra.put("message_is_local_pull", true);
            result = extra.toString();
        } catch (Exception ignore) {

        }
        return result;
    }

    public static long parseItemId(String openUrl) {
        if (TextUtils.isEmpty(openUrl)) {
            return 0;
        }
        try {
            // Reads the item_id query parameter as a long; a missing or unparsable value gives 0,
            // as does any exception.
            return UrlRouter.getLongParamOrDefault(Uri.parse(openUrl), "item_id", 0);
        } catch (Exception ignore) {
            // ignore
        }
        return 0;
    }


    public static void logDebug(String tag, String msg) {
        // Output is logged only when StatisticFlags.isGpFlavor accepts, always under this class's
        // tag with the caller's tag prefixed to the message.
        if (StatisticFlags.isGpFlavor()) {
            Logger.debug(TAG, tag + " " + msg);
        }
    }

    public static void logWarning(String tag, String msg) {
        if (StatisticFlags.isGpFlavor()) {
            Logger.warn(TAG, tag + " " + msg);
        }
    }

    public static void showNotification(int notificationId, Notification notification) {
        if (notification == null) {
            return;
        }

        try {
            NotificationManager manager = NotifyPopupManager.getInstance().getNotificationManager();
            if (manager != null) {
                // The first argument to notify is a tag, so each notification is keyed by the
                // fixed getChannelId string plus its id, and cancelNotification passes the same
                // pair to remove it.
                manager.notify(getChannelId(), notificationId, notification);
            }
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
    }

    public static void cancelNotification(int notificationId) {
        try {
            NotificationManager manager = NotifyPopupManager.getInstance().getNotificationManager();
            if (manager != null) {
                manager.cancel(getChannelId(), notificationId);
            }
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
    }

    public static void refreshBadge(Context context) {
        try {
            me.leolin.shortcutbadger.ShortcutBadger.removeCount(context);
        } catch (Exception e) {
            // do nothing
        }
    }

    public static int boolToInt(boolean value) {
        return value ? 1 : 0;
    }

    public static String getPushChannel(int channelType) {
        String channel = "GCM";
        // Type 1 maps to its own channel name; 5 and every other value keep the default.
        switch (channelType) {
            case 1:
                channel = "MiPush";
                break;
            case 5:
            default:
                break;
        }
        return channel;
    }

    public static String getChannelId() {
        return "app_notify";
    }

    public static String getSwitchState(boolean turnOn) {
        return turnOn ? "on" : "off";
    }
}
