package com.ss.android.framework.hybird;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;

/**
 * Pauses and ends a page's WebView with its screen.
 */
public class WebViewLifecycle {
    /** Pauses the page; timers stop too when the screen is finishing. */
    public static void pause(Activity activity, WebView webView) {
        if (webView == null) {
            return;
        }
        webView.onPause();
        if (activity != null && activity.isFinishing()) {
            // pauseTimers() acts on every WebView in the process, so it is used only when the
            // screen is finishing.
            webView.pauseTimers();
        }
    }

    /** Takes the WebView out of its parent and ends it. */
    public static void destroy(WebView webView) {
        if (webView == null) {
            return;
        }
        // The WebView is taken out of its parent before destroy(); it must not be used afterwards.
        if (webView.getParent() instanceof ViewGroup) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
        // The current load is stopped before the view is ended.
        webView.stopLoading();
        webView.destroy();
    }
}
