/*
 * Answers JS bridge URLs by their host. The hosts "appInfo" and "adInfo" are added to the
 * inherited hostWhitelist when the class loads. For those hosts, it calls a JavaScript callback in
 * the WebView with a result from AdJsUtils. The callback name comes from the URL's "callback"
 * parameter and falls back to a default for each host.
 */
package com.ss.android.application.article.ad.jsbridge;

import android.content.Context;
import android.net.Uri;
import android.webkit.WebView;

import com.ss.android.application.article.ad.AdContext;
import com.ss.android.framework.hybird.util.HybridUtils;
import com.ss.android.framework.statistic.CrashReporter;
import com.ss.android.framework.urlhandler.HostWhitelistHandler;

public class JsBridgeHandler extends HostWhitelistHandler {

    static {
        // This static block runs once, on class load, and adds entries to the whitelist map shared
        // through HostWhitelistHandler.
        hostWhitelist.put("appInfo", true);
        hostWhitelist.put("adInfo", true);
    }

    public JsBridgeHandler(Context c) {
        super(c);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, Uri uri) {
        if (uri == null) return false;
        try {
            String host = uri.getHost();
            // A null host makes the String switch throw a NullPointerException, which the catch
            // below logs.
            switch (host) {
                // js bridge 获取app基本信息
                case "appInfo":
                    sendAppInfo(webView, uri);
                    break;
                // js bridge 获取ad基本信息
                case "adInfo":
                    sendAdInfo(webView, uri);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            CrashReporter.logException(e);

        }
        // Returns true for every non-null URI, including unknown hosts and failed handling, so the
        // load is always treated as handled.
        return true;
    }

    // js bridge 获取app基本信息
    private void sendAppInfo(WebView webView, Uri uri) {
        String callback = HybridUtils.getUriParam(uri, "callback",
                "appInfoDidFinish");
        HybridUtils
                .invokeCallback(webView, callback, AdJsUtils.successResult());
    }

    // js bridge 获取ad基本信息
    private void sendAdInfo(WebView webView, Uri uri) {
        Context ctx = getContext();
        // Without an AdContext holding an ad, no callback runs and the page gets no reply.
        if (!(AdJsUtils.isAdContext(ctx))) return;
        String callback = HybridUtils.getUriParam(uri, "callback",
                "adInfoDidFinish");
        HybridUtils.invokeCallback(webView, callback,
                AdJsUtils.successAdResult(((AdContext) ctx).getAd()));
    }


}
