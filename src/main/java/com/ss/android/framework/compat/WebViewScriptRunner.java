/*
 * Loads a URL or runs a script in a WebView, and switches WebView content debugging, through one
 * implementation picked at KitKat when the class loads. Below KitKat every input goes to loadUrl
 * and debugging is left unchanged. From KitKat on, input that starts with "javascript:" goes to
 * evaluateJavascript, with loadUrl as the fallback if that throws. A null WebView is ignored, and
 * thrown errors are dropped.
 */
package com.ss.android.framework.compat;

import android.annotation.TargetApi;
import android.os.Build;
import android.webkit.WebView;

public class WebViewScriptRunner {
    static LegacyWebViewDebugImpl webViewDebugImpl;

    static {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webViewDebugImpl = new ModernWebViewDebugImpl();
        } else {
            webViewDebugImpl = new LegacyWebViewDebugImpl();
        }
    }

    public static void setDebuggingEnabled(boolean value) {
        webViewDebugImpl.setDebuggingEnabled(value);
    }

    public static void loadUrlOrScript(WebView webView, String urlOrScript) {
        webViewDebugImpl.loadUrlOrScript(webView, urlOrScript);
    }

    private static class LegacyWebViewDebugImpl {
        @SuppressWarnings("deprecation")
        public void loadUrlOrScript(WebView webView, String urlOrScript) {
            if (webView == null) {
                return;
            }
            try {
                webView.loadUrl(urlOrScript);
            } catch (Throwable t) {

            }
        }

        public void setDebuggingEnabled(boolean value) {

        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static class ModernWebViewDebugImpl extends LegacyWebViewDebugImpl {
        @Override
        public void setDebuggingEnabled(boolean value) {
            try {
                // The switch is static, so it applies to every WebView in the process, not to one
                // view.
                WebView.setWebContentsDebuggingEnabled(value);
            } catch (Exception e) {

            }
        }

        @Override
        public void loadUrlOrScript(WebView webView, String urlOrScript) {
            if (webView == null) {
                return;
            }
            boolean isJS = false;
            // For example, "javascript:init()" is evaluated, while null or any other string goes
            // to loadUrl.
            if (urlOrScript != null && urlOrScript.startsWith("javascript:")) {
                try {
                    webView.evaluateJavascript(urlOrScript, null);
                    // Set only after evaluateJavascript returns, so a throw leaves it false and
                    // the same string is retried with loadUrl below.
                    isJS = true;
                } catch (Throwable t) {
                    boolean illegalEx = t instanceof IllegalStateException;
                }
            }

            if (!isJS) {
                try {
                    webView.loadUrl(urlOrScript);
                } catch (Throwable t) {

                }
            }
        }
    }
}
