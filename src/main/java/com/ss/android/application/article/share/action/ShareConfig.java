/*
 * Supplies the settings a share flow reads: how URLs and share text are built, which channel,
 * activity and package are targeted, the title, image and web URL, which URLs are allowed, and API
 * credentials.
 */
package com.ss.android.application.article.share.action;

import android.app.Activity;
import android.content.Context;

import com.ss.android.share.IShareSummary;

import java.util.Map;

public interface ShareConfig {
    String buildUrl(String url, Map<String, String> params);
    String getDefaultText();
    int getChannelId();
    Class<? extends Activity> getActivityClass();
    String getPackageName();
    String getWebUrl();
    String getShareTitle();
    String getShareImage();
    boolean isAllowedUrl(String url);

    String buildShareText(Context context, IShareSummary summary, String defaultText);

    String getTwitterConsumerKey();
    String getTwitterConsumerSecret();
}
