// Stand-in for the outside com.bytedance.frameworks.baselib network library: splits a URL into its base and its path.
package com.bytedance.frameworks.baselib.network.http.util;

import android.net.Uri;
import android.util.Pair;

import java.util.Map;

public class UrlUtils {

    /**
     * Returns (scheme://authority, path) and puts the URL's query parameters into queryMap.
     * A URL without scheme or host throws IllegalArgumentException.
     */
    public static Pair<String, String> parseUrl(String url, Map<String, String> queryMap) {
        Uri uri = Uri.parse(url);
        if (uri.getScheme() == null || uri.getAuthority() == null) {
            throw new IllegalArgumentException("Not an absolute URL: " + url);
        }
        if (queryMap != null && uri.getEncodedQuery() != null) {
            for (String name : uri.getQueryParameterNames()) {
                queryMap.put(name, uri.getQueryParameter(name));
            }
        }
        String path = uri.getEncodedPath();
        return new Pair<>(uri.getScheme() + "://" + uri.getEncodedAuthority(), path == null ? "" : path);
    }
}
