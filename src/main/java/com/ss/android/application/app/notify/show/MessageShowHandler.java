/*
 * Shows a push message as a status-bar notification with an optional image, custom layouts, and
 * click and delete intents. showWithNotification filters out disabled pushes and builds the launch
 * intent. If that intent cannot be started directly, loadImageAndShow fetches the message image
 * with a timeout and calls onImageLoaded. That records the show time, may also open a float
 * window, and calls doShowWithNotification to build and post the notification. Creating an
 * instance registers the notification channels first.
 */
package com.ss.android.application.app.notify.show;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.bytedance.common.utility.Logger;
import com.jalnelin.sdk.status.PushNotifyStatusController;
import com.alvabex.buzzvideo.R;
import com.ss.android.application.app.notify.NotifyEventSource;
import com.ss.android.application.app.notify.channel.NotificationChannels;
import com.ss.android.application.app.notify.layout.RemoteViewsBuilder;
import com.ss.android.application.app.notify.push.PushMessage;
import com.ss.android.application.app.notify.push.PushModelPrefs;
import com.ss.android.application.app.notify.show.intent.NotifyIntents;
import com.ss.android.application.app.notify.stats.NotifyStatsReporter;
import com.ss.android.application.app.notify.util.NotifyUtils;
import com.ss.android.application.app.notify.show2.NotifyImageLoader;
import com.ss.android.application.app.notify.show2.NotifyImageLoader.ImageShowSubscriber;
import com.ss.android.application.app.notify.window.NotifyFloatWindow;
import com.ss.android.framework.IntentHelper;
import com.ss.android.framework.statistic.CrashReporter;
import com.ss.android.framework.statistic.context.EventParams;
import com.ss.android.utils.kit.file.FileLogger;
import com.ss.android.utils.kit.string.StringUtils;

public class MessageShowHandler {

    private static final String TAG = "c";

    public static MessageShowHandler create() {
        return new MessageShowHandler();
    }

    private MessageShowHandler() {
        // Channels must exist before notifications use their ids; after the first call
        // createChannels returns at once, so each create() costs little.
        NotificationChannels.createChannels();
    }

    public boolean showWithNotification(final Context context, PushMessage pushMessage) {

        if (pushMessage == null) {
            NotifyStatsReporter.reportNotifyCause(context, pushMessage, "MessageShowHandler.showWithNotification", "message is null", 1);
            return false;
        }

        // When a non-zero passThrough message arrives with push disabled, it is reported as
        // filtered together with the push status, and true is returned.
        if (pushMessage.passThrough != 0 &&  !PushNotifyStatusController.isPushEnable(context)) {
            FileLogger.log(context, "notification disabled");
            NotifyStatsReporter.reportFilter(context, pushMessage, "Notification Disabled", "notification_disabled");
            NotifyStatsReporter.reportPushStatus(context, pushMessage);
            return true;
        }


        // The passThrough value is passed to startIntentSafely as its policy.
        final int policy = pushMessage.passThrough;

        // Only when useAppNameForEmptyTitle is non-zero is an empty title replaced; otherwise
        // doShowWithNotification later uses the body text as the title.
        if (StringUtils.isEmpty(pushMessage.title) && pushMessage.useAppNameForEmptyTitle != 0) {
            pushMessage.title = context.getString(R.string.app_notify_title);
        }

        final Intent intent = NotifyIntents.buildLaunchIntent(context, pushMessage);
        // A notification is built only when an intent exists and could not be started directly; a
        // null intent or one that started is reported here. Every path past the filter returns
        // false.
        if (intent != null && !NotifyIntents.startIntentSafely(policy, context, intent)) {
            loadImageAndShow(context, pushMessage, intent);
            return false;
        } else {
            NotifyStatsReporter.reportNotifyCause(context, pushMessage, "MessageShowHandler.showWithNotification", "intent is null", 1);
        }
        return false;
    }

    private void loadImageAndShow(final Context context, final PushMessage pushMessage, final Intent intent) {
        if (pushMessage.hasImageUrl()) {
            String imageUrl = pushMessage.getImageUrl();
            // Success passes the bitmap on; failure passes null, so the notification is still
            // shown, without an image.
            ImageShowSubscriber<Bitmap> subscriber = new ImageShowSubscriber<Bitmap>(pushMessage) {
                @Override
                public void onImageReady(Bitmap bitmap) {
                    onImageLoaded(context, pushMessage, intent, bitmap);
                }

                @Override
                public void onImageFailed(Throwable ex) {
                    onImageLoaded(context, pushMessage, intent, null);
                }

                @Override
                public void onFinished() {

                }
            };
            // The timer subscriber reports through onImageFailed, which also shows the
            // notification without an image.
            ImageShowSubscriber<Long> timerSubscriber = new ImageShowSubscriber<Long>(pushMessage) {
                @Override
                public void onFinished() {

                }

                @Override
                public void onImageReady(Long aLong) {

                }

                @Override
                public void onImageFailed(Throwable ex) {
                    //timerSubscriber失败了也要弹
                    onImageLoaded(context, pushMessage, intent, null);
                }
            };
            // smallImageTimeout is the wait limit given to the loader together with the timer
            // subscriber.
            NotifyImageLoader.showImageNotification(context, imageUrl, subscriber, pushMessage.smallImageTimeout, timerSubscriber, pushMessage.mMessageExtras);
        } else {
            // With no image URL, the notification is shown at once without a bitmap.
            onImageLoaded(context, pushMessage, intent, null);
        }
    }

    public void onImageLoaded(final Context context, final PushMessage pushMessage, final Intent intent, final Bitmap bitmap) {
        boolean hasImage = bitmap != null;
        try {
            pushMessage.hasImage = hasImage;
            intent.putExtra("has_image", pushMessage.hasImage);
            // has_image_url is true only for a non-null, non-empty smallImageUrl.
            intent.putExtra("has_image_url", pushMessage.smallImageUrl != null && !TextUtils.isEmpty(pushMessage.smallImageUrl));

            PushModelPrefs.getInstance().lastPushShowTime.setValue(System.currentTimeMillis());
            // The float window is shown in addition to the notification, not instead of it.
            if (NotifyFloatWindow.canShowFloatWindow(pushMessage)) {
                NotifyFloatWindow.showFloatWindow(context, pushMessage, intent);
            }

            doShowWithNotification(context, pushMessage, intent, bitmap);
        } catch (Throwable t) {
            // Any failure is sent to the crash reporter, so it does not reach the image loader's
            // callback.
            CrashReporter.logException(t);
        }}

    public void doShowWithNotification(final Context context, final PushMessage pushMessage, final Intent intent,
                                       final Bitmap bitmap) {
        final String contentTitle = pushMessage.title;
        String contentText = pushMessage.text;
        int notifyId = pushMessage.id;

        // These extras mark a click as coming from the notification rather than from the alert
        // path.
        intent.putExtra("msg_from", 1);
        EventParams params = new EventParams(NotifyEventSource.class);
        params.putString("enter_from", "click_news_notify");
        Bundle bundle = params.attachToBundle(null);
        intent.putExtras(bundle);

        NotificationCompat.Builder nb = NotificationChannels.buildNotification(context, pushMessage);

        // An empty title falls back to the body text.
        if (!StringUtils.isEmpty(contentTitle)) {
            nb.setContentTitle(contentTitle);
        } else {
            nb.setContentTitle(contentText);
        }

        nb.setSmallIcon(com.ss.android.push.R.drawable.status_icon)
                .setAutoCancel(true);

        // Each message is its own notification group; the notify id is set separately when the
        // notification is shown.
        Notification nf = nb.setGroup(String.valueOf(pushMessage.id)).build();

        // The custom views are set on the built Notification, so they replace the builder's
        // standard layout; the large view is used only on API 16 and above and only when one was
        // built.
        nf.contentView = RemoteViewsBuilder.buildSmallView(context, pushMessage, bitmap);

        RemoteViews mLargeView = RemoteViewsBuilder.buildLargeView(context, pushMessage, bitmap);
        if (Build.VERSION.SDK_INT >= 16) {
            if (mLargeView != null) {
                nf.bigContentView = mLargeView;
            }
        }

        // The message id is the request code, so different ids get separate PendingIntents; with
        // FLAG_UPDATE_CURRENT a repeated id, say 7, overwrites the extras of the earlier id-7
        // intent.
        nf.contentIntent = PendingIntent.getActivity(context, pushMessage.id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        nf.deleteIntent = PendingIntent.getService(context, pushMessage.id,
                NotifyIntents.buildDeleteIntent(context, pushMessage), PendingIntent.FLAG_UPDATE_CURRENT);

        try {
            // notifyId equals the message id, so a repeated id replaces the notification already
            // shown.
            NotifyUtils.showNotification(notifyId, nf);

            lightUpScreen(context, pushMessage);
            NotifyStatsReporter.reportMediaPlay(context, pushMessage);
        } catch (Throwable e) {
            // The reported cause is the wrapped cause if there is one, otherwise the exception's
            // class.
            NotifyStatsReporter.reportNotifyCause(context, pushMessage, "MessageShowHandler.doShowWithNotification",
                    e.getCause() == null ? "Unknown Cause: " + e.getClass() : e.getCause().toString(), 0);
            FileLogger.log(context, "notify exception: " + e);
        }

    }

    private void lightUpScreen(Context context, PushMessage pushMessage) {
        Logger.debug(TAG, "useLightUp " + pushMessage.lightUpScreenDuration);
        // Only a positive duration wakes the screen.
        if (pushMessage.lightUpScreenDuration > 0) {
            IntentHelper.wakeScreen(context, pushMessage.lightUpScreenDuration);
        }
    }
}
