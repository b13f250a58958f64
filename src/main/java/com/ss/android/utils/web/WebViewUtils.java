package com.ss.android.utils.web;

import android.webkit.WebView;

/**
 * Switches shared by every WebView of the app.
 */
public class WebViewUtils {

    private WebViewUtils() {
    }

    /** Lets a desktop browser inspect the app's web pages (debug builds and settings only). */
    public static void setDebuggingEnabled(boolean enabled) {
        // This is a process-wide switch: it covers every WebView in the app, not just one.
        WebView.setWebContentsDebuggingEnabled(enabled);
    }
}
