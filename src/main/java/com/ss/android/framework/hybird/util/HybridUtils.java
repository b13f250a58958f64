package com.ss.android.framework.hybird.util;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * Small helpers of the pages' JS bridges: reading a bridge link's parameters, calling the page's
 * functions, and JSON to and from maps.
 */
public class HybridUtils {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** The link's parameter {@code key}, or {@code defaultValue} when it has none. */
    public static String getUriParam(Uri uri, String key, String defaultValue) {
        String value = null;
        try {
            value = uri != null ? uri.getQueryParameter(key) : null;
        } catch (Exception ignored) {
            // An opaque uri has no query.
        }
        return TextUtils.isEmpty(value) ? defaultValue : value;
    }

    /** Calls the page's function {@code callback} with {@code result} (a JSON text) as its argument. */
    public static void invokeCallback(WebView webView, String callback, String result) {
        if (TextUtils.isEmpty(callback)) {
            return;
        }
        String arg = TextUtils.isEmpty(result) ? "{}" : result;
        evaluateJs(webView, "(function(){var f=window[" + JSONObject.quote(callback) + "];"
                + "if(typeof f==='function'){f(" + arg + ");}})()");
    }

    /** The script as a javascript: URL. */
    public static String buildJsCall(String script) {
        return "javascript:" + script;
    }

    /** Runs the script (or javascript: URL) in the page, on the main thread. */
    public static void evaluateJs(final WebView webView, String script) {
        if (webView == null || TextUtils.isEmpty(script)) {
            return;
        }
        final String js = script.startsWith("javascript:") ? script.substring("javascript:".length()) : script;
        Runnable run = new Runnable() {
            @Override
            public void run() {
                webView.evaluateJavascript(js, null);
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            run.run();
        } else {
            MAIN.post(run);
        }
    }

    public static Map<String, Object> toMap(JSONObject json) {
        Map<String, Object> map = new HashMap<>();
        if (json == null) {
            return map;
        }
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, json.opt(key));
        }
        return map;
    }

    public static String toJson(Map<String, ?> map) {
        return map == null ? "{}" : new JSONObject(map).toString();
    }
}
