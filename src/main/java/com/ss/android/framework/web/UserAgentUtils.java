package com.ss.android.framework.web;

import android.content.Context;
import android.webkit.WebSettings;

/**
 * The user agent the system's WebView sends.
 */
public class UserAgentUtils {
    /** The WebView's default user agent; the runtime's HTTP agent where no WebView can answer. */
    public static String getDefaultUserAgent(Context context) {
        try {
            // This can throw when no WebView can be loaded. The fallback property may itself be
            // null.
            return WebSettings.getDefaultUserAgent(context);
        } catch (Exception e) {
            return System.getProperty("http.agent");
        }
    }
}
