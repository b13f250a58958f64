/*
 * Pauses and resumes a WebView and toggles its on-screen zoom controls across SDK levels. From
 * Honeycomb on, it calls the WebView methods directly. Below Honeycomb, it looks up onPause and
 * onResume by reflection once, caches them in static fields, and invokes them when they are found.
 * A null WebView is ignored, and a failed lookup or call turns the request into a no-op.
 */
package com.ss.android.framework.compat;

import android.annotation.TargetApi;
import android.os.Build;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.lang.reflect.Method;

public class WebViewCleaner {
    static Method onPauseMethod;
    static Method onResumeMethod;
    static boolean reflectionInitialized;

    public static void setZoomControlsEnabled(WebSettings settings, boolean flag) {
        // Below Honeycomb nothing changes, since setDisplayZoomControls is not available there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            WebViewCompatImpl.setZoomControlsEnabled(settings, flag);
        }
    }

    public static void onPause(WebView webView) {
        if (webView == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            WebViewCompatImpl.onPause(webView);
        } else {
            // Query the pause and resume methods only once.
            initPauseResumeMethods();
            if (onPauseMethod != null) {
                try {
                    onPauseMethod.invoke(webView, new Object[0]);
                } catch (Exception e) { }
            }
        }
    }

    public static void onResume(WebView webView) {
        if (webView == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            WebViewCompatImpl.onResume(webView);
        } else {
            // Query the pause and resume methods only once.
            initPauseResumeMethods();
            if (onResumeMethod != null) {
                try {
                    onResumeMethod.invoke(webView, new Object[0]);
                } catch (Exception e) { }
            }
        }
    }

    private static void initPauseResumeMethods() {
        if (reflectionInitialized) {
            return;
        }
        // The flag is set before the lookup, so a failed lookup is not retried; both methods then
        // stay null and every later call does nothing.
        reflectionInitialized = true;
        try {
            // A null parameter-type array asks for the public method that takes no arguments.
            onPauseMethod = WebView.class.getMethod("onPause", (Class<?>[])null);
            onResumeMethod = WebView.class.getMethod("onResume", (Class<?>[])null);
        } catch (Exception e) {
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    static class WebViewCompatImpl {
        public static void setZoomControlsEnabled(WebSettings settings, boolean flag) {
            settings.setDisplayZoomControls(flag);
        }

        public static void onPause(WebView webView) {
            webView.onPause();
        }

        public static void onResume(WebView webView) {
            webView.onResume();
        }
    }
}
