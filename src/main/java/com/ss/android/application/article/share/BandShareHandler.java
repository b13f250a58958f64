/*
 * Shares an article's text to an external app, identified by a fixed package name, by opening that
 * app's create-post deep link. packSummary and onGetShortUrlSuccess both rebuild the share content
 * from the summary's title and share URL through the system template, so a shortened URL replaces
 * the long one in the text. shareInternal puts the configured share title in front of that
 * content. launchBand then checks that the app is installed and that the intent resolves, and
 * starts the activity for a result with request code 999. onActivityResult reports that result to
 * the listener and finishes the hosting activity.
 */
package com.ss.android.application.article.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.common.utility.Logger;
import com.ss.android.application.article.share.action.ShareManager;
import com.ss.android.share.IShareSummary;
import com.ss.android.share.ShareException;
import com.ss.android.share.ShareListener;
import com.ss.android.share.ShareParams;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BandShareHandler extends ShareHandler {

    @Override
    public void packSummary(Context context, ShareParams shareParams, IShareSummary summary) {
        // Overwrites any share content already in the summary with the template output.
        summary.setShareContent(buildShareText(context, summary));
    }

    private String buildShareText(Context context, IShareSummary summary) {
        Map<String, String> params = new HashMap<>();
        // An empty title is stored as an empty string and left out of the template parameters, so
        // the template sees no title key at all rather than an empty value.
        if (TextUtils.isEmpty(summary.getArticleTitle())) {
            summary.setArticleTitle("");
        } else {
            params.put(SHARE_TITLE, summary.getArticleTitle());
        }
        // The URL is read at call time, so calling this again after the short URL has been stored
        // picks up the short URL.
        params.put(SHARE_URL, summary.getShareUrl());
        return ShareManager.getInstance().buildUrl(KEY_SYTEM_TEMPLATE,params);
    }

    @Override
    protected void onGetShortUrlSuccess(Activity act, IShareSummary summary, String shortUrl) {
        // The superclass stores the short URL as the summary's share URL first. The rebuild below
        // depends on that order; otherwise the text would keep the long URL.
        super.onGetShortUrlSuccess(act, summary, shortUrl);
        summary.setShareContent(buildShareText(act, summary));
    }

    @Override
    public boolean shareInternal(Activity activity, IShareSummary summary, ShareListener listener) {

        Logger.debug("BandShareHelper", "text-->" + summary.getShareContent());
        Logger.debug("BandShareHelper", "subject-->" + summary.getArticleTitle());
        // The posted text is the configured share title, a space, then the share content; for
        // example, title T and content C give "T C".
        String url = ShareManager.getInstance().getShareTitle();
        // Only the host part of the share URL, without scheme or path, is passed as the route
        // parameter.
        String route = Uri.parse(summary.getShareUrl()).getHost();
        url += " " + summary.getShareContent();
        // On success the listener only hears that sharing started; completion is reported later
        // through onActivityResult.
        if (launchBand(activity, url, route)) {
            if (listener != null) {
                listener.onShareStart(summary);
            }
            return true;
        } else {
            if (listener != null) {
                // Reported both when the app is missing and when no activity resolves the deep
                // link.
                listener.onShareError(summary, new ShareException(26, ShareException.APP_NOT_INSTALL, "NO APP HANDLE SHARE INTENT"));
            }
            return false;
        }
    }

    @Override
    public void onActivityResult(Activity activity, IShareSummary summary, ShareListener listener, int requestCode, int resultCode, Intent data) {
        // Only results for the request code used in launchBand are handled; any other request code
        // is ignored and the activity stays open.
        if (requestCode == 999) {
            Log.d("BandShareHelper", "resultCode = " + resultCode + "   data = " + data);

            if (listener != null) {
                // -1 and 0 are the platform's RESULT_OK and RESULT_CANCELED; any other code is
                // reported as an error with the code in its message.
                if (-1 == resultCode) {
                    listener.onShareSuccess(summary);
                } else if (resultCode == 0) {
                    listener.onShareCancel(summary);
                } else {
                    listener.onShareError(summary, new ShareException(26,
                            ShareException.UNEXPECTED_RESULT, "UNEXPECTED_RESULT: " + resultCode));
                }
            }
            // Finishes the activity whenever the request code matches, even when listener is null.
            activity.finish();
        }
    }

    private boolean launchBand(Activity activity, String text, String route) {
        if (!isBandInstalled(activity)) {
            return false;
        } else {
            // If encoding throws, the text stays empty and the post opens with no prefilled text.
            String encodedStr = "";
            try {
                // The text contains spaces and a URL with its own ? and & characters, which would
                // break the deep link's query if left unencoded.
                encodedStr = URLEncoder.encode(text, "UTF-8");
            } catch (UnsupportedEncodingException ignored) {
            }

            // The route is appended without encoding.
            Uri uri = Uri.parse("bandapp://create/post?text=" + encodedStr + "&route=" + route);
            Intent intent = new Intent("android.intent.action.VIEW", uri);
            // When this returns false, canHandleIntent has already opened the store page as a side
            // effect.
            if (canHandleIntent(activity, intent)) {
                activity.startActivityForResult(intent, 999);
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Tries the package's launcher intent first. If the package has none, it falls back to a VIEW
     * intent restricted to that package, and the app counts as installed when whichever intent is
     * used resolves to an activity.
     */
    public static boolean isBandInstalled(Context context) {
        PackageManager manager = context.getPackageManager();
        Intent intent = manager.getLaunchIntentForPackage(getBandPackage());
        if (intent == null) {
            intent = new Intent("android.intent.action.VIEW");
            intent.setPackage(getBandPackage());
        }

        return manager.resolveActivity(intent, 0) != null;
    }

    private static boolean canHandleIntent(Context context, Intent intent) {
        // A null or empty list means no activity can open the deep link.
        List handlerActivities = context.getPackageManager().queryIntentActivities(intent, 65536);
        if (handlerActivities != null && handlerActivities.size() > 0) {
            return true;
        } else {
            // Band 未安装时跳转到应用市场
            Intent goToBand = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=com.nhn.android.band"));
            // Started from the given context, which in the shown calls is always the sharing
            // Activity, so no new-task flag is added.
            context.startActivity(goToBand);
            return false;
        }
    }

    /**
     * Used twice by isBandInstalled; the store link above spells the package out separately.
     */
    public static String getBandPackage() {
        return "com.nhn.android.band";
    }

    @Override
    protected String getPlatform() {
        return "band";
    }
}
