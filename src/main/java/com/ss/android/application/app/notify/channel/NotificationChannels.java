/*
 * Registers the app's notification channels once per process and builds each notification on the
 * channel that fits a push message. On API 26 and above, createChannels must run before a
 * notification uses one of these channel ids; MessageShowHandler's constructor calls it.
 * buildNotification then picks a channel id through NotifyChannel.ChannelIdResolver and hands the
 * builder to NotifyAlertHelper for its alert effects.
 */
package com.ss.android.application.app.notify.channel;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.ss.android.application.app.notify.NotifyPopupManager;
import com.ss.android.application.app.notify.alert.NotifyAlertHelper;
import com.ss.android.application.app.notify.push.PushMessage;

public class NotificationChannels {
    private static volatile boolean initialized = false;

    /**
     * 创建消息渠道
     */
    public static synchronized void createChannels() {
        // The flag is set before the API-level check, so below API 26 later calls also return at
        // once.
        if (initialized) {
            return;
        }
        // Marked true before any channel is created, so if creation throws, later calls do not try
        // again.
        initialized = true;
        if (Build.VERSION.SDK_INT < 26) {
            return;
        }

        NotificationManager manager = NotifyPopupManager.getInstance().getNotificationManager();
        createChannel(manager, new NotifyChannel.PushChannel());
        createChannel(manager, new NotifyChannel.DefaultChannel());
        createChannel(manager, new NotifyChannel.SilentChannel());
        createChannel(manager, new NotifyChannel.LowPriorityChannel());
    }

    private static void createChannel(NotificationManager manager, NotifyChannel channel) {
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel notificationChannel = new NotificationChannel(channel.getChannelId(), channel.getChannelName(), channel.getImportance());
            // Badges are on for every channel whatever its flags; only lights, vibration and sound
            // follow the NotifyChannel fields.
            notificationChannel.setShowBadge(true);
            notificationChannel.enableLights(channel.isLights());
            notificationChannel.enableVibration(channel.isVibrate());
            // The sound is cleared only for muted channels; the others keep the system default
            // sound.
            if (!channel.isSound()) {
                notificationChannel.setSound(null, null);
            }
            manager.createNotificationChannel(notificationChannel);
        }
    }

    /**
     * 创建消息通知，按消息内容选择通道并配置提醒效果
     */
    public static NotificationCompat.Builder buildNotification(Context context, PushMessage pushMessage) {

        NotifyAlertHelper.updateDragDown(pushMessage);

        // A null message resolves to the PushChannel id.
        String channelId = NotifyChannel.ChannelIdResolver.resolveChannelId(pushMessage);

        return NotifyAlertHelper.applyAlerts(context, new NotificationCompat.Builder(context, channelId), pushMessage);
    }
}
