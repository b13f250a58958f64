/*
 * Holds one app notice read from intent extras, posts it as a status-bar notification and opens
 * its action URL. decodeFromIntent must succeed first, because show and openAction do nothing
 * until mValid is set, and a decoded notice cannot be decoded again. Tapping the posted
 * notification sends a broadcast to AppNoticeReceiver carrying the rule id, URL and package.
 */
package com.ss.android.application.app.notify;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.bytedance.common.utility.Logger;
import com.ss.android.framework.IntentHelper;
import com.ss.android.push.R;
import com.ss.android.utils.kit.string.StringUtils;

public class AppNotice {

    public String title;
    public String content;
    public String ticker;
    public String actionUrl;
    public String packageName;
    private int displayType;
    private long ruleId;

    /**
     * Set only at the end of a successful decode; fields written by a decode that later fails stay
     * in place but are ignored while this is false.
     */
    private boolean mValid = false;


    public boolean decodeFromIntent(final Intent intent, final boolean checkOnly) {
        if (mValid) {
            Logger.warn("AppNotice", "try to re-decode an valid appnotice from intent");
            return false;
        }
        if (intent == null) {
            return false;
        }
        boolean ret = false;
        try {
            Bundle extra = intent.getExtras();
            if (extra == null) {
                return false;
            }

            // A missing rule_id reads as -1, so an absent key and any zero or negative id both
            // reject the intent.
            if ((this.ruleId = extra.getLong("rule_id", -1)) <= 0) {
                return false;
            }

            this.displayType = 0;

            this.actionUrl = extra.getString("action_url");
            if (StringUtils.isEmpty(this.actionUrl)) {
                return false;
            }

            if (extra.containsKey("package")) {
                this.packageName = extra.getString("package");
            }

            if (extra.containsKey("content")) {
                this.content = extra.getString("content");
            }

            // With checkOnly set, a notice without content is rejected; without it, content may
            // stay null and show will later refuse to post.
            if(checkOnly && StringUtils.isEmpty(this.content)){
                return false;
            }

            if (extra.containsKey("title")) {
                this.title = extra.getString("title");
            }
            if (extra.containsKey("ticker")) {
                this.ticker = extra.getString("ticker");
            }

            mValid = true;

            ret = true;

        } catch (Exception e) {
            // Any exception while reading extras ends the decode with false and leaves mValid
            // unchanged.
            Logger.debug("AppNotice", "failed to decode from intent: " + e);
        }

        return ret;
    }


    public void show(final Context context, final NotificationManager notificationManager) {
        if (!mValid) {
            return;
        }

        if (context == null || notificationManager == null) {
            return;
        }

        // These checks repeat the decode rules because the public fields can be changed after
        // decoding; content is required here even when the decode ran with checkOnly false.
        if (ruleId <= 0) {
            return;
        }

        if (StringUtils.isEmpty(actionUrl)) {
            return;
        }

        if (StringUtils.isEmpty(content)) {
            return;
        }

        String mTitle = title;
        String mTicker = ticker;

        // The extras use the keys decodeFromIntent reads but carry no content, so decoding this
        // broadcast succeeds only with checkOnly false.
        Intent it = new Intent(context, AppNoticeReceiver.class);
        it.putExtra("rule_id", ruleId);
        it.putExtra("action_url", actionUrl);
        it.putExtra("package", packageName);
        // The notify URL that AppData.handleAlarmIntent opens; unique per rule id, it keeps pending
        // intents from different rules apart, since FLAG_UPDATE_CURRENT would otherwise overwrite
        // another notice's extras.
        it.setData(Uri.parse("appscheme://app.example/notify/" + ruleId));

        PendingIntent pi = PendingIntent.getBroadcast(context, 0, it, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder noticeBuilder = new NotificationCompat.Builder(context);
        noticeBuilder.setSmallIcon(R.drawable.status_icon)
                .setTicker(mTicker)
                .setWhen(System.currentTimeMillis())
                .setContentTitle(mTitle)
                .setContentText(content)
                .setContentIntent(pi)
                .setAutoCancel(true);

        // The tag carries the rule id, so notices of different rules sit side by side under one
        // id: rule 42 posts as appnotice_42 and replaces only an earlier rule 42 notice.
        String tag = "appnotice_" + ruleId;
        // Cancel, build and notify failures are all swallowed, so show never throws once its
        // checks pass.
        try {
            notificationManager.cancel(tag, com.alvabex.buzzvideo.R.id.notify_app_notice);
            Notification notification = noticeBuilder.build();
            notificationManager.notify(tag, com.alvabex.buzzvideo.R.id.notify_app_notice, notification);
        } catch (Throwable e) {

        }
    }

    public void openAction(final Context context) {
        if (!mValid) {
            return;
        }
        if (StringUtils.isEmpty(actionUrl)) {
            return;
        }
        IntentHelper.openUrl(context, packageName, actionUrl);
    }
}
