/*
 * Builds the intents a push notification uses: a tap intent that opens the message's URL or the
 * app, and a delete intent aimed at the app's own package. Both carry the same message extras from
 * putNotifyExtras. buildLaunchIntent picks a web-view intent for sslocal webview links, or a VIEW
 * intent for other URLs, which also reports the deep link to AppData. If neither applies it falls
 * back to the package launch intent. The impression id reaches AppData as a JSON object built by
 * buildImprJson.
 */
package com.ss.android.application.app.notify.show.intent;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.common.utility.Logger;
import com.ss.android.application.app.core.AppData;
import com.ss.android.application.app.notify.MessageShowHandler;
import com.ss.android.application.app.notify.push.PushMessage;
import com.ss.android.application.app.notify.util.NotifyUtils;
import com.ss.android.application.app.notify.window.NotifyFloatWindow;
import com.ss.android.application.app.schema.AdsAppBaseActivity;
import com.ss.android.framework.IntentHelper;
import com.ss.android.framework.statistic.CrashReporter;
import com.ss.android.framework.statistic.context.EventParams;
import com.ss.android.utils.kit.file.FileLogger;
import com.ss.android.utils.kit.string.StringUtils;

import org.json.JSONObject;

public class NotifyIntents {
    private static final String TAG = "a";


    /**
     * Returns without changes on a null intent or message. A failure while copying is sent to the
     * crash reporter, and extras already put stay in place.
     */
    public static void putNotifyExtras(Intent intent, PushMessage msg) {
        if (intent == null || msg == null) {
            return;
        }
        try {
            intent.putExtra("from_notification", true);
            intent.putExtra("message_msg_id", msg.id);
            intent.putExtra("message_rule_id", msg.mRuleId);
            intent.putExtra("message_group_id", msg.groupId);
            intent.putExtra("message_impr_id", msg.imprId);
            intent.putExtra("has_image", msg.hasImage);
            // has_image comes from the message's stored flag while has_image_url is computed, so
            // the two can differ.
            intent.putExtra("has_image_url", msg.hasImageUrl());
            intent.putExtra("message_is_local_pull", msg.isFromLocalPull());
            intent.putExtra("message_is_delay_show", msg.isFromDelayShow());
            intent.putExtra("message_open_url", msg.openUrl);
            intent.putExtra("push_article_class", msg.mPushArticleClass);
            intent.putExtra("push_article_type", msg.mPushArticleType);
            // media_id is written as a string, so readers must fetch it as a string extra.
            intent.putExtra("media_id", String.valueOf(msg.mMediaId));
            intent.putExtra("push_log_pb", msg.mPushLogPb);
            // With no push extra, message_push_extra is left out rather than set to empty.
            if (!TextUtils.isEmpty(msg.pushExtra)) {
                intent.putExtra("message_push_extra", msg.pushExtra);
            }
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
    }

    public static Intent buildLaunchIntent(Context context, PushMessage msg) {
        AppData appData = AppData.getInstance();
        Intent launchIntent = null;
        try {
            // Any positive preloadArticle value marks the article as cached in the deep-link
            // report.
            boolean isCached = msg.preloadArticle > 0;
            String openUrl = msg.openUrl;
            if (!StringUtils.isEmpty(openUrl)) {
                Uri openUri = Uri.parse(openUrl);
                String scheme = openUri.getScheme();
                String host = openUri.getHost();
                // Webview links get the web-view intent and skip the deep-link report below.
                if ("sslocal".equals(scheme) && "webview".equals(host)) {
                    launchIntent = AdsAppBaseActivity.buildWebViewIntent(context, openUri);
                } else {
                    // Other sslocal links are converted before being opened with ACTION_VIEW. URLs
                    // with any other scheme are used as given.
                    if ("sslocal".equals(scheme)) {
                        openUrl = AdsAppBaseActivity.convertLocalScheme(openUrl);
                        openUri = Uri.parse(openUrl);
                    }
                    launchIntent = new Intent();
                    launchIntent.setAction(Intent.ACTION_VIEW);
                    launchIntent.setData(openUri);
                    // The open source is reported as Window when the float window can show this
                    // message, and as Notification otherwise.
                    String openFrom = NotifyFloatWindow.canShowFloatWindow(msg) ? "Window" : "Notification";
                    appData.handleDeepLink(openUrl, isCached, openFrom, buildImprJson(msg));
                }
            }
            // No intent exists yet when the URL is empty or the web-view builder returned null,
            // and the app's own launch intent is used then.
            if (launchIntent == null) {
                launchIntent = IntentHelper.getLaunchIntent(context, "com.ss.android.article.topbuzzvideo.india");
            }
            if (launchIntent == null) {
                return null;
            }
            launchIntent.addFlags(268435456);
            launchIntent.addFlags(67108864);
            if (AppData.getInstance().getPermanentNotifyTimes() == 0) {
                launchIntent.addFlags(32768);
            }
            launchIntent.putExtra("from_notification", true);
            // Float-window launches are tagged msg_from 3 and carry no enter_from. Notification
            // launches get msg_from 1 plus the click_news_notify event params.
            if (NotifyFloatWindow.canShowFloatWindow(msg)) {
                launchIntent.putExtra("msg_from", 3);
            } else {
                launchIntent.putExtra("msg_from", 1);
                EventParams ep = new EventParams(MessageShowHandler.class);
                ep.putString("enter_from", "click_news_notify");
                launchIntent.putExtras(ep.attachToBundle((Bundle) null));
            }
            // The message extras are written last, so from_notification is written a second time
            // with the same value.
            putNotifyExtras(launchIntent, msg);

            return launchIntent;
        } catch (Exception e) {
            Log.w(NotifyUtils.TAG, "can not get launch intent: " + e);
            FileLogger.write(context, "can not get launch intent: " + e);
            return null;
        }
    }

    /**
     * Only intent type 0 is started, and every other type returns false without trying. A
     * startActivity failure is printed and returns false.
     */
    public static boolean startIntentSafely(int intentType, Context context, Intent intent) {
        if (intentType == 0) {
            try {
                context.startActivity(intent);
                return true;
            } catch (Throwable e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;

    }

    public static Intent buildDeleteIntent(Context context, PushMessage pushMessage) {
        // Null input gives an empty intent with no action rather than null.
        if (context == null || pushMessage == null) {
            return new Intent();
        }

        Intent intent = new Intent("com.ss.android.message.delete.action");
        try {
            // Unlike the launch intent, msg_from here is always 1, whatever the float window would
            // do.
            intent.putExtra("message_action_type", 1);
            intent.putExtra("msg_from", 1);
            putNotifyExtras(intent, pushMessage);
            intent.putExtra("message_type", 1);
            intent.putExtra("message_from", 5);
        } catch (Exception e) {
            Logger.d(NotifyUtils.TAG, "getDeleteIntent Error " + e);
        }
        // The package is set outside the try, so it is applied even if filling the extras fails.
        intent.setPackage("com.ss.android.article.topbuzzvideo.india");

        return intent;
    }

    /**
     * Always returns an object, which is empty when msg is null or the put fails. Only impr_id is
     * ever added.
     */
    public static JSONObject buildImprJson(PushMessage msg) {
        JSONObject extraJson = new JSONObject();
        if (msg != null) {
            try {
                extraJson.put("impr_id", msg.imprId);
            } catch (Throwable throwable) {

            }
        }
        return extraJson;
    }
}
