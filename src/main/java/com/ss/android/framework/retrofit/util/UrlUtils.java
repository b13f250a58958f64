/*
 * Static helpers that screen a URL string through a chain of checks, and that compare two parsed
 * URIs by host, by path, or by both.
 */
package com.ss.android.framework.retrofit.util;

import android.net.Uri;
import android.text.TextUtils;

import com.bytedance.common.antifraud.AntiFraudManager;
import com.jalnelin.sdk.PushSdkHelper;
import com.ss.android.application.app.url.check.ExternalUrlChecker;
import com.ss.android.application.article.share.action.ShareManager;
import com.ss.android.application.social.regions.RegionCodeSettings;
import com.ss.android.buzz.login.PhoneLoginHelper;
import com.ss.android.buzz.urls.UrlRegistry;
import com.ss.android.framework.applog.AppLogManager;

public class UrlUtils {

    /**
     * The checks run in order, and the first one that matches returns false. Only a non-empty URL
     * that matches none of them reaches the external check, whose answer becomes the result.
     */
    public static boolean isValidWebUrl(String url) {
        if (TextUtils.isEmpty(url)) return false;
        if (AppLogManager.isSpecialUri(url)) return false;
        if (AntiFraudManager.isDefaultUrl(url)) return false;
        if (PushSdkHelper.isPushSdkUrl(url)) return false;
        if (ShareManager.isShortUrlRequest(url)) return false;
        if (RegionCodeSettings.getInstance().isUrlAllowed(url)) return false;
        if (PhoneLoginHelper.UrlFilter.isAllowedUrl(url)) return false;
        if (UrlRegistry.Companion.containsUrl(url)) return false;
        return ExternalUrlChecker.isExternalUrl(url);
    }

    public static boolean isSameUrl(Uri uri1, Uri uri2) {
        return uri1.getHost().equals(uri2.getHost()) && uri1.getPath()
                .equals(uri2.getPath());
    }

    /**
     * A null host on the first URI gives false. A null host on the second also gives false,
     * because equalsIgnoreCase returns false for null. Unlike isSameUrl, host case is ignored
     * here.
     */
    public static boolean isSameHost(Uri uri1, Uri uri2) {
        return uri1.getHost() != null && uri1.getHost().equalsIgnoreCase(uri2.getHost());
    }

    public static boolean isSameUrlPath(Uri uri1, Uri uri2) {
        return uri1.getPath().equals(uri2.getPath());
    }
}
