/*
 * Loads an ad-tracking script into a WebView page, turns log messages from the page into ad
 * events, and builds the JSON replies the JS bridge sends back. The ad comes either as an argument
 * or from a Context that implements AdContext. toAdItem then narrows it to InhouseAd, taking the
 * delegate out of an AdItem wrapper if needed. Script injection and logging return silently when
 * no InhouseAd is found. Replies pair a "message" with a "data" value that is itself a JSON string
 * built here.
 */
package com.ss.android.application.article.ad.jsbridge;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebView;

import com.ss.android.ad.core.Ad;
import com.ss.android.application.article.ad.AdContext;
import com.ss.android.application.article.ad.model.AdConfigPrefModel;
import com.ss.android.application.article.ad.model2.AdItem;
import com.ss.android.application.article.ad.model2.InhouseAd;
import com.ss.android.framework.applog.AppLogManager;
import com.ss.android.framework.hybird.util.HybridUtils;
import com.ss.android.framework.statistic.CrashReporter;
import com.ss.android.network.utils.NetworkMonitor;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AdJsUtils {

    //JS ActLog脚本
    public static void injectActLogScript(WebView webView, Ad ad) {
        if (null == webView) return;
        InhouseAd adItem = toAdItem(ad);
        if (null == adItem) return;
        // The URL comes from the ad config with {{ad_id}} filled in; an empty result means no
        // script is injected.
        String actlogUrl = getActLogUrl(adItem);
        if (TextUtils.isEmpty(actlogUrl)) return;

        try {
            String script = String.format("(function () {"
                    + "    var JS_ACTLOG_URL = 'https://%s';"
                    + "    var head = document.getElementsByTagName('head')[0];"
                    + "    var script = document.createElement('script');"
                    + "    script.type = 'text/javascript';"
                    + "    script.src = JS_ACTLOG_URL;"
                    + "    head.appendChild(script);"
                    + "})();", actlogUrl);

            // Any failure while formatting or evaluating is caught and reported, so the WebView
            // caller never sees an exception.
            HybridUtils.evaluateJs(webView, HybridUtils.buildJsCall(script));
        } catch (Throwable t) {
            CrashReporter.logException(t);

        }
    }

    //JS ActLog脚本
    public static void injectAdInfoScript(WebView webView, Context context) {
        // If the context is not an AdContext, getAdItem returns null and injectActLogScript stops
        // at its null check.
        injectActLogScript(webView, getAdItem(context));
    }

    public static void sendLog(Context context, String logType, String logData) {
        InhouseAd adItem = getAdItem(context);
        if (null == adItem) return;
        try {
            // logData must be a JSON object; "label" and "tag" become event arguments ("" if
            // absent) and are removed so only the remaining keys go into extra; a parse error
            // lands in the catch below.
            JSONObject json = new JSONObject(logData);
            String label = json.optString("label");
            String tag = json.optString("tag");
            json.remove("label");
            json.remove("tag");

            Map<String, Object> extra = HybridUtils.toMap(json);
            AppLogManager.sendAdEvent(adItem.createEventWithExtra(tag, label, extra));
        } catch (Throwable t) {
            CrashReporter.logException(t);

        }
    }

    /**
     * data is an already serialized JSON string, stored as the value of "data" next to "message".
     */
    private static String buildResult(String msg, String data) {
        final Map<String, String> map = new HashMap<>();
        map.put("message", msg);
        map.put("data", data);
        return HybridUtils.toJson(map);
    }

    public static String successResult() {
        return buildResult("success", buildAppInfo());
    }

    public static String buildAppInfo() {
        final Map<String, String> data = new HashMap<>();
        data.put("appName", "BuzzVideo");
        data.put("appVersion", "8.3.0");
        data.put("versionCode", String.valueOf(830));
        data.put("aid", String.valueOf(1211));
        data.put("device_id", String.valueOf(AppLogManager.getDeviceId()));
        data.put("user_id", String.valueOf(AppLogManager.getServerUserId()));
        data.put("netType", NetworkMonitor.getInstance().getCurrentNetworkName());
        return HybridUtils.toJson(data);
    }

    public static String successAdResult(Ad ad) {
        return buildResult("success", buildAdInfo(ad));
    }

    public static String buildAdInfo(Ad ad) {
        InhouseAd adItem = toAdItem(ad);
        // An ad that does not resolve to InhouseAd yields "", and successAdResult still reports
        // "success" with that empty data.
        if (null == adItem) return "";
        final Map<String, Object> data = new HashMap<>();
        // "cid" is filled from getDuration(), the same value getActLogUrl puts into {{ad_id}}.
        data.put("cid", adItem.getDuration());
        data.put("log_extra", adItem.getLogExtra());
        return HybridUtils.toJson(data);
    }

    private static InhouseAd getAdItem(Context context) {
        if (!isAdContext(context)) return null;
        Ad ad = ((AdContext) context).getAd();
        return toAdItem(ad);
    }

    private static InhouseAd toAdItem(Ad ad) {
        // An AdItem counts only when its delegate is an InhouseAd; any other type, or null, gives
        // null.
        if (ad instanceof InhouseAd) return (InhouseAd) ad;
        if (ad instanceof AdItem) {
            AdItem item = (AdItem) ad;
            if (item.getDelegate() instanceof InhouseAd)
                return (InhouseAd) item.getDelegate();
        }
        return null;
    }

    /**
     * True for any AdContext whose ad is non-null, even if that ad is not an InhouseAd.
     */
    public static boolean isAdContext(Context context) {
        if (!(context instanceof AdContext)) return false;
        AdContext adContext = (AdContext) context;
        Ad ad = adContext.getAd();
        if (null == ad) return false;
        return true;
    }

    private static String getActLogUrl(InhouseAd adItem) {
        String actlogUrl = AdConfigPrefModel.getInstance().jsActlogUrl.getValue();
        // An empty config value or a null item is returned unchanged, with no placeholder
        // replacement.
        if (TextUtils.isEmpty(actlogUrl) || null == adItem) return actlogUrl;
        try {
            // For example, the template "a/{{ad_id}}.js" with getDuration() returning 42 becomes
            // "a/42.js".
            actlogUrl = actlogUrl.replace("{{ad_id}}", String.valueOf(adItem.getDuration()));
        } catch (Throwable t) {
            CrashReporter.logException(t);
        }
        return actlogUrl;
    }
}
