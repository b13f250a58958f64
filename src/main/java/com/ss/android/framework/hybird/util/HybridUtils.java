package com.ss.android.framework.hybird.util;

import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;

import com.ss.android.framework.compat.WebViewScriptRunner;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Helpers of the web bridge: running script in a page, answering a page's callback, and turning
 * JSON objects to maps and back.
 */
public class HybridUtils {
    private static final String JS_PREFIX = "javascript:";

    private HybridUtils() {
    }

    public static String buildJsCall(String script) {
        // The prefix is added once: "f()" becomes "javascript:f()", and "javascript:f()" stays as
        // it is.
        return script.startsWith(JS_PREFIX) ? script : JS_PREFIX + script;
    }

    public static void evaluateJs(WebView webView, String js) {
        WebViewScriptRunner.loadUrlOrScript(webView, js);
    }

    /** Calls the page's function named callback with the JSON result; an empty name calls nothing. */
    public static void invokeCallback(WebView webView, String callback, String result) {
        if (TextUtils.isEmpty(callback)) {
            return;
        }
        // The result is inserted as a literal; callback "cb" with an empty result runs
        // "javascript:cb({})".
        evaluateJs(webView, buildJsCall(callback + "(" + (TextUtils.isEmpty(result) ? "{}" : result) + ")"));
    }

    /** The query parameter of the bridge uri, or the default when it is absent or empty. */
    public static String getUriParam(Uri uri, String name, String defaultValue) {
        // A null uri gives the default.
        String value = uri == null ? null : uri.getQueryParameter(name);
        return TextUtils.isEmpty(value) ? defaultValue : value;
    }

    public static Map<String, Object> toMap(JSONObject json) {
        Map<String, Object> map = new HashMap<>();
        if (json == null) {
            return map;
        }
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // Nested values stay JSONObject or JSONArray; only the top level becomes a map.
            map.put(key, json.opt(key));
        }
        return map;
    }

    public static String toJson(Map<String, ?> map) {
        // A null map gives "{}".
        return map == null ? "{}" : new JSONObject(map).toString();
    }
}
