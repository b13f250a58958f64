/*
 * Supplies the share framework with app-specific settings: texts from the stored share-template
 * JSON, the one-key channel, the activity and resources to use, and per-channel short-link
 * switches. getDefaultText, getShareTitle and getShareImage each reparse the template JSON held by
 * AppData on every call, so they always reflect the latest stored templates. isAllowedUrl maps a
 * channel name to one flag of the short-link preference in ShareConfigModel.
 */
package com.ss.android.application.social.impl;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.kakao.auth.R;
import com.ss.android.application.BVApplication;
import com.ss.android.application.app.browser.BrowserActivity;
import com.ss.android.application.app.core.AppData;
import com.ss.android.application.app.core.SocialAccountManager;
import com.ss.android.application.article.share.action.ShareConfig;
import com.ss.android.application.article.share.base.ShareConfigModel;
import com.ss.android.share.IShareSummary;

import java.util.Map;

import org.json.JSONObject;

/**
 * Implementation of connector for implement details of share.
 *
 */
public class ShareEnvironmentImpl implements ShareConfig{
    @Override
    public String buildUrl(String url, Map<String, String> params) {
        // The raw template string is passed on as is; building the URL from it is left to
        // SocialAccountManager.formatShareTemplate.
        String source = AppData.getInstance().getShareTemplates();
        return SocialAccountManager.formatShareTemplate(url, source, params);
    }

    @Override
    public String getDefaultText() {
        String text = null;
        String json = AppData.getInstance().getShareTemplates();
        // Empty or null templates give null. Valid JSON without share_subject gives an empty
        // string, because optString returns "" for a missing key.
        if (TextUtils.isEmpty(json)) {
            return null;
        }

        try {
            JSONObject object = new JSONObject(json);
            text = object.optString("share_subject");
        } catch (Exception e) {
            // On a parse failure the exception is logged and text stays null, so callers see the
            // same null as for missing templates.
            Crashlytics.logException(e);
        }
        return text;
    }

    @Override
    public int getChannelId() {
        return ShareConfigModel.getInstance().getOneKeyPlatform();
    }

    @Override
    public Class<? extends Activity> getActivityClass() {
        return BrowserActivity.class;
    }

    @Override
    public String getPackageName() {
        // The name is resolved through the imported com.kakao.auth.R class, whereas getWebUrl and
        // buildShareText use the app's own R class.
        return BVApplication.getInstance().getString(R.string.app_name);
    }

    @Override
    public String getWebUrl() {
        return BVApplication.getInstance().getString(com.alvabex.buzzvideo.R.string.facebook_app_id);
    }

    @Override
    public String getShareTitle() {
        return templateValue("share_title");
    }

    @Override
    public String getShareImage() {
        return templateValue("share_image");
    }

    /** A value of the stored share templates; null with no templates or on a parse error. */
    private String templateValue(String key) {
        // A valid template that lacks the key yields an empty string, not null.
        String json = AppData.getInstance().getShareTemplates();
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return new JSONObject(json).optString(key);
        } catch (Exception e) {
            Crashlytics.logException(e);
            return null;
        }
    }

    @Override
    public boolean isAllowedUrl(String channel) {
        // The three WhatsApp channel names share one flag. Each branch reads shortLinkPref afresh,
        // so a changed preference takes effect on the next call. TextUtils.equals accepts null, so
        // a null channel falls through to false.
        if (TextUtils.equals(channel, "whatsapp")
                || TextUtils.equals(channel, "whatsapp_apk")
                || TextUtils.equals(channel, "whatsapp_status")) {
            return ShareConfigModel.getInstance().shortLinkPref.get().whatsapp_enable;
        } else if (TextUtils.equals(channel, "band")) {
            return ShareConfigModel.getInstance().shortLinkPref.get().band_enable;
        } else if (TextUtils.equals(channel, "facebook")) {
            return ShareConfigModel.getInstance().shortLinkPref.get().fb_enable;
        } else if (TextUtils.equals(channel, "kakao")) {
            return ShareConfigModel.getInstance().shortLinkPref.get().kakao_enable;
        } else if (TextUtils.equals(channel, "line")) {
            return ShareConfigModel.getInstance().shortLinkPref.get().line_enable;
        } else if (TextUtils.equals(channel, "message")) {
            return ShareConfigModel.getInstance().shortLinkPref.get().message_enable;
        } else if (TextUtils.equals(channel, "system")) {
            return ShareConfigModel.getInstance().shortLinkPref.get().system_enable;
        } else if (TextUtils.equals(channel, "twitter")) {
            return ShareConfigModel.getInstance().shortLinkPref.get().twitter_enable;
        } else if (TextUtils.equals(channel, "email")) {
            return ShareConfigModel.getInstance().shortLinkPref.get().email_enable;
        } else if (TextUtils.equals(channel, "fbmessenger")) {
            return ShareConfigModel.getInstance().shortLinkPref.get().fbmessenger_enable;
        }
        // Any channel not listed, for example "sms", is reported as not allowed.
        return false;
    }

    @Override
    public String buildShareText(Context context, IShareSummary summary, String channel) {

        // For a summary whose share URL is u, the result is "[" + the share_has_more_video text +
        // "] " + u. Both context and summary must not be null.
        return "[" + context.getResources().getString(com.alvabex.buzzvideo.R.string.share_has_more_video) + "] "
                + summary.getShareUrl();
    }

    @Override
    public String getTwitterConsumerKey() {
        return "YOUR_TWITTER_CONSUMER_KEY";
    }

    @Override
    public String getTwitterConsumerSecret() {
        return "YOUR_TWITTER_CONSUMER_SECRET";
    }

}
