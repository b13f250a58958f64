/*
 * Tries to handle a push message by starting its target screen directly or by showing a dialog
 * window, without a status-bar notification. For pass-through messages a chain of checks can
 * return false first, which lets NotifyDispatcher fall back to a regular notification. Otherwise
 * show builds a view intent from the message URL, or the launch intent of a fixed package, adds
 * source and stats extras, and tries to start it, falling back to NotifyDialog. A true result
 * means the message was dealt with here, including when it was only filtered and reported.
 */
package com.ss.android.application.app.notify.show;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.alvabex.buzzvideo.R;
import com.ss.android.application.app.core.AppData;
import com.ss.android.application.app.notify.NotifyEventSource;
import com.ss.android.application.app.notify.dialog.NotifyDialog;
import com.ss.android.application.app.notify.alert.NotifyAlertHelper;
import com.ss.android.application.app.notify.push.PushMessage;
import com.ss.android.application.app.notify.show.intent.NotifyIntents;
import com.ss.android.application.app.notify.stats.NotifyStatsReporter;
import com.ss.android.application.app.notify.window.NotifyFloatWindow;
import com.ss.android.application.app.schema.AdsAppBaseActivity;
import com.ss.android.framework.IntentHelper;
import com.ss.android.framework.page.ForegroundMonitor;
import com.ss.android.framework.statistic.context.EventParams;
import com.ss.android.utils.kit.file.FileLogger;
import com.ss.android.utils.kit.string.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AlertNotifier {

    private static final String TAG = "a";

    public static AlertNotifier create()
    {
        return new AlertNotifier();
    }

    public boolean show(Context context, PushMessage pushMessage)
    {
        AppData appData = AppData.getInstance();

        // These checks run only for pass-through messages; all others go straight to intent
        // building.
        if (pushMessage.isPassThrough()) {

            // 客户端处于前台，不弹出alert
            if (ForegroundMonitor.getInstance().isForeground()) {
                return false;
            }

            // 能展示悬浮窗时，优先悬浮窗，不弹alert
            if (NotifyFloatWindow.canShowFloatWindow(pushMessage)) {
                return false;
            }

            // 不显示dragDown，就不弹alert
            if (NotifyAlertHelper.shouldDisableDragDown(pushMessage)) {
                return false;
            }

            // An alertft message counts as handled: it is reported as filtered and true is
            // returned, so no notification follows.
            if (pushMessage.alertft) {
                NotifyStatsReporter.reportFilter(context, pushMessage, "Alert Article", "alert_article");
                return true;
            }

            if (pushMessage.alert2notify) {
                return false;
            }

            if (pushMessage.isInteractionPush()) {
                return false;
            }

            // 校验打开的URL
            if (!isUrlAllowed(pushMessage.openUrl, appData)) {
                return false;
            }
        }

        String title = pushMessage.title;
        // The title is used only by the dialog fallback below.
        if (StringUtils.isEmpty(pushMessage.title)) {
            title = context.getString(R.string.app_notify_title);
        }

        long time = System.currentTimeMillis();
        SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.getDefault());
        format.format(new Date(time));

        try {
            boolean preloadArticle = (pushMessage.preloadArticle > 0);

            Intent intent = null;

            String url = pushMessage.openUrl;
            if (StringUtils.isEmpty(url)) {
                intent = null;
            } else {
                Uri uri = Uri.parse(url);
                String scheme = uri.getScheme();
                String host = uri.getHost();
                if ("sslocal".equals(scheme) && "webview".equals(host)) {
                    //h5
                    intent = AdsAppBaseActivity.buildWebViewIntent(context, uri);
                } else {
                    if ("sslocal".equals(scheme)) {
                        url = AdsAppBaseActivity.convertLocalScheme(url);
                        uri = Uri.parse(url);
                    }
                    intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    if(AdsAppBaseActivity.isAppScheme(scheme)){
                        intent.putExtra("is_from_self", true);
                    }
                    intent.setData(uri);
                    // The converted URL and the preload flag are handed to AppData before the
                    // intent is started.
                    appData.handleDeepLink(url, preloadArticle, "Alert", NotifyIntents.buildImprJson(pushMessage));
                }

            }

            if (intent == null) {
                // Used when the message has no URL, and also when the web view builder returned
                // null.
                intent = IntentHelper.getLaunchIntent(context, "com.ss.android.article.topbuzzvideo.india");
            }

            if (intent == null) {
                return false;
            }

            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("from_notification", true);
            // 2 marks a pass-through message and 1 any other; enter_from below is set on the same
            // test.
            intent.putExtra("msg_from", pushMessage.isPassThrough() ? 2 : 1);

            EventParams params = new EventParams(NotifyEventSource.class);
            params.putString("enter_from",pushMessage.isPassThrough()?"click_news_alert":"click_news_notify");

            Bundle bundle = params.attachToBundle(null);
            intent.putExtras(bundle);
            //统计相关字段
            NotifyIntents.putNotifyExtras(intent, pushMessage);

            // If the start fails for a delayed-show message, the failure is reported and true is
            // still returned, so no dialog or notification follows; other messages fall back to
            // the dialog's result.
            boolean result = NotifyIntents.startIntentSafely(pushMessage.passThrough, context, intent);

            if (result) {
                return true;
            } else if (pushMessage.isFromDelayShow()) {
                NotifyStatsReporter.reportFailure(context, pushMessage, "alert_not_show");
                return true;
            }

            result = NotifyDialog.showNotifyWindow(title, pushMessage.text, intent);
            return result;
        } catch (Exception e) {
            Log.w(TAG, "can not get launch intent: " + e);
            FileLogger.log(context, "can not get launch intent: " + e);
        }

        return false;
    }

    private boolean isUrlAllowed(String url, AppData appData) {
        // With no AppData, every URL is allowed.
        return appData != null ? appData.isDetailLinkAllowed(url) : true;
    }
}
