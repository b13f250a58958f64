/*
 * Loads URLs into a WebView with optional Referer and accept-language headers, finds and caches
 * the user-agent string, and locates cache directories. The user agent is kept in static fields
 * shared across callers, and a lock guards its slow lookup. The cache helpers prefer external
 * storage and fall back to the context's internal cache dir.
 */
package com.ss.android.application.app.core;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.webkit.WebView;

import com.crashlytics.android.Crashlytics;
import com.ss.android.framework.IntentHelper;
import com.bytedance.ttnet_wrapper.util.RequestBodyUtils;
import com.ss.android.framework.hybird.SSWebView;
import com.ss.android.framework.web.UserAgentUtils;
import com.ss.android.utils.kit.string.StringUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;

public class WebViewHelper {

    /**
     * unique lock for userAgent, avoid concurrency
     */
    private static Object uaLock = new Object();
    /**
     * userAgent is the process-wide cache. uaInitAttempted makes sure a throwaway WebView is built
     * at most once per process.
     */
    private static String userAgent = null;
    private static boolean uaInitAttempted = false;

    public static void loadUrl(final String url, final WebView webView) {
        // loadUrl passes no referer, allows the app referer and sends no locale header.
        loadUrlWithReferer(url, webView, null, true, false);
    }

    public static void loadUrlWithReferer(final String url, final WebView webView,
                                          String referer, boolean isAppReferer, boolean addAcceptLocale) {
        // With a null WebView or an empty URL, nothing is loaded.
        if (webView == null || StringUtils.isEmpty(url)) {
            return;
        }
        boolean isAppUrl = IntentHelper.isAppUrl(url);
        Context thisContext = webView.getContext();

        String loadUrl = url;
        // only a plain WebView gets the app url rewritten here
        if (!(webView instanceof SSWebView)) {
            if (isAppUrl && thisContext != null) {
                loadUrl = RequestBodyUtils.rewriteUrl(loadUrl);
            }
        }

        // The stored app referer from AppData fills in only when the caller gave none.
        if (isAppUrl && isAppReferer && StringUtils.isEmpty(referer)) {
            // set the referer to the currently used
            referer = AppData.getInstance().getHttpReferer();
        }

        // A URL that is not an app URL never gets a Referer, even one passed in by the caller.
        if (!isAppUrl) {
            referer = null;
        }

        // referer
        if (StringUtils.isEmpty(referer) && !addAcceptLocale) {
            webView.loadUrl(loadUrl);
        } else {
            HashMap<String, String> extraHeaders = new HashMap<>();
            if (!StringUtils.isEmpty(referer)) {
                extraHeaders.put("Referer", referer);
            }
            if (addAcceptLocale) {
                Locale locale = AppData.getInstance().getCurrentLocale();
                if (locale != null) {
                    // Locale.toString gives "en_US", which becomes "en-US" for the header.
                    extraHeaders.put("accept-language", locale.toString().replace("_", "-"));
                }
            }
            webView.loadUrl(loadUrl, extraHeaders);
        }
    }

    /**
     * Lookup order: the given WebView's settings, which also refresh the cache; then the cached
     * value; then UserAgentUtils' default. The last step is a temporary WebView, tried once, only
     * when no WebView was passed and the context is an Activity.
     */
    public static String getUserAgent(Context context, WebView webView) {
        if (webView != null) {
            String ua = webView.getSettings().getUserAgentString();
            if (!StringUtils.isEmpty(ua)) {
                WebViewHelper.userAgent = ua;
                return ua;
            }
        }

        // Unsynchronized fast path. The value is checked again inside the lock, so two threads
        // cannot both run the slow lookup.
        if (!StringUtils.isEmpty(userAgent)) {
            return userAgent;
        }

        synchronized (uaLock) {
            if (!StringUtils.isEmpty(userAgent)) {
                return userAgent;
            }

            userAgent = UserAgentUtils.getDefaultUserAgent(context);
            if (!StringUtils.isEmpty(userAgent)) {
                return userAgent;
            }

            if (!uaInitAttempted && webView == null && context != null &&
                    context instanceof Activity) {
                uaInitAttempted = true;
                try {
                    WebView webView1 = new WebView(context);
                    userAgent = webView1.getSettings().getUserAgentString();
                    // The temporary WebView is destroyed right after its user agent is read.
                    webView1.destroy();

                    // On KitKat, reaching this fallback is reported to Crashlytics as a logged
                    // exception.
                    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                        Crashlytics.logException(new Exception("in kitkat, get UserAgent still " +
                                "need init webview"));
                    }
                } catch (Throwable ignored) {
                }
            }
        }
        return userAgent;
    }

    public static File getSplashCacheDir(Context context) {
        File dir = getCacheDirectory(context, true);
        File splashDir = new File(dir, "splash-cache");
        // mkdirs is called when the directory is missing; its result is not checked, so the
        // returned File may not exist.
        if (!splashDir.exists()) {
            splashDir.mkdirs();
        }
        return splashDir;
    }

    public static File getCacheSubDir(Context context, String subDir) {
        File dir = getCacheDirectory(context, true);
        File splashDir = new File(dir, subDir);
        // Same pattern as the splash directory: subDir is resolved under the cache dir and created
        // if it is missing.
        if (!splashDir.exists()) {
            splashDir.mkdirs();
        }
        return splashDir;
    }

    public static File getCacheDirectory(Context context, boolean preferExternal) {
        File appCacheDir = null;
        String externalStorageState;
        // A NullPointerException from the storage state query is treated as unmounted storage.
        try {
            externalStorageState = Environment.getExternalStorageState();
        } catch (NullPointerException e) {
            externalStorageState = "";
        }
        // External storage is used only when preferred and mounted. A null from
        // getExternalCacheDir falls through to context.getCacheDir().
        if (preferExternal && Environment.MEDIA_MOUNTED.equals(externalStorageState)) {
            appCacheDir = getExternalCacheDir(context);
        }
        if (appCacheDir == null) {
            appCacheDir = context.getCacheDir();
        }
        if (appCacheDir == null) {
            appCacheDir = context.getCacheDir();
        }
        if (!appCacheDir.exists()) {
            appCacheDir.mkdirs();
        }
        return appCacheDir;
    }

    private static File getExternalCacheDir(Context context) {
        // Builds <external storage>/Android/data/<package name>/cache.
        File dataDir = new File(new File(Environment.getExternalStorageDirectory(), "Android"), "data");
        File appCacheDir = new File(new File(dataDir, context.getPackageName()), "cache");
        if (!appCacheDir.exists()) {
            if (!appCacheDir.mkdirs()) {
                // Returning null tells getCacheDirectory to fall back to internal storage.
                return null;
            }
        }
        return appCacheDir;
    }

    public static void unusedHook(final WebView webView, String ua, String referer) {
    }
}
