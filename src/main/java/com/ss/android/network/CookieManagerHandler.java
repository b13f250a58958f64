package com.ss.android.network;

import android.webkit.CookieManager;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.URI;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lets java.net connections share the WebView's cookie store: cookies set by either side are sent
 * by both.
 */
public class CookieManagerHandler extends CookieHandler {

    private final CookieManager cookieManager;

    public CookieManagerHandler(CookieManager cookieManager) {
        this.cookieManager = cookieManager;
    }

    @Override
    public Map<String, List<String>> get(URI uri, Map<String, List<String>> requestHeaders) throws IOException {
        // A new map on each call. An empty map adds no Cookie header.
        Map<String, List<String>> result = new HashMap<>();
        if (uri == null || cookieManager == null) {
            return result;
        }
        // The WebView store returns every cookie matching the URL as one "a=1; b=2" string, sent
        // as a single header.
        String cookie = cookieManager.getCookie(uri.toString());
        if (cookie != null && !cookie.isEmpty()) {
            result.put("Cookie", Collections.singletonList(cookie));
        }
        return result;
    }

    @Override
    public void put(URI uri, Map<String, List<String>> responseHeaders) throws IOException {
        if (uri == null || responseHeaders == null || cookieManager == null) {
            return;
        }
        String url = uri.toString();
        for (Map.Entry<String, List<String>> entry : responseHeaders.entrySet()) {
            String key = entry.getKey();
            if (key == null || entry.getValue() == null) {
                continue;
            }
            // Header names are compared ignoring case. Each value is one cookie and is stored
            // separately.
            if ("Set-Cookie".equalsIgnoreCase(key) || "Set-Cookie2".equalsIgnoreCase(key)) {
                for (String value : entry.getValue()) {
                    cookieManager.setCookie(url, value);
                }
            }
        }
    }
}
