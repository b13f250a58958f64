package com.ss.android.utils.app;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import com.ss.android.utils.kit.string.StringUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class UrlUtils {

    public static String buildQueryString(Map<String, String> params, String encoding) {
        StringBuilder queryStr = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            String key = urlEncode(entry.getKey(), encoding);
            String value = entry.getValue();
            // A null value becomes empty; e.g. {a:null, b:"x y"} gives "a=&b=x+y", since
            // URLEncoder turns a space into "+".
            if (value != null) {
                value = urlEncode(value, encoding);
            } else {
                value = "";
            }
            if (queryStr.length() > 0) {
                queryStr.append("&");
            }
            queryStr.append(key).append("=").append(value);
        }
        return queryStr.toString();
    }

    private static String urlEncode(String value, String encoding) {
        try {
            // A null encoding means ISO-8859-1; an unknown charset name is rethrown as an
            // unchecked exception.
            return URLEncoder.encode(value, encoding == null ? "ISO-8859-1" : encoding);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static String getHost(final String url) {
        if (StringUtils.isEmpty(url)) {
            // Null or empty input returns null; otherwise Uri's host is returned, which is null
            // for a relative URL.
            return null;
        }
        Uri uri = Uri.parse(url);
        return uri.getHost();
    }

    public static Pair<String/*host*/, String/*path*/> parseUrl(final String url, Map<String, String> params) throws IOException {
        if (StringUtils.isEmpty(url)) {
            throw new IOException("parseUrl url is null !!!");
        }
        try {
            Uri uri = Uri.parse(url);
            StringBuilder builder = new StringBuilder();

            // NOTE -- we should preserve userinfo, query, and fragment, but we
            // don't for now

            String scheme = uri.getScheme();
            String host = uri.getHost();
            int port = uri.getPort();

            if (host != null) {
                if (scheme != null) {
                    builder.append(scheme);
                    builder.append("://");
                }

                builder.append(host);

                if (port > 0) {
                    builder.append(':');
                    builder.append(port);
                }
            }

            String url_prefix = builder.toString();
            String url_path = uri.getPath();
            if (params != null) {
                String qs = uri.getEncodedQuery();
                if (qs != null) {
                    for (String kv : qs.split("&")) {
                        // A piece without "=" is dropped, and a later duplicate key overwrites the
                        // earlier one in params.
                        int j = kv.indexOf("=");
                        if (j < 0) {
                            continue;
                        }
                        String key = URLDecoder.decode(kv.substring(0, j), "UTF-8");
                        String value = URLDecoder.decode(kv.substring(j + 1), "UTF-8");
                        params.put(key, value);
                    }
                }
            }
            return new Pair<String, String>(url_prefix, url_path);
        } catch (Throwable t) {
            t.printStackTrace();
            throw new IOException("parseUrl url is fail !!!");
        }
    }

    /**
     * Traverse the collection and convert the values to string. Null values stay null.
     */
    public static Map<String, String> stringifyValues(Map<String, Object> params) {
        Map<String, String> strAttrs = new LinkedHashMap<String, String>();
        // The result keeps the iteration order of params.
        for (String key : params.keySet()) {
            strAttrs.put(key, toStringOrNull(params.get(key)));
        }
        return strAttrs;
    }

    /**
     * Returns object's string representation if the object is not string.
     * Returns null if the original object is null.
     */
    private static String toStringOrNull(Object obj) {
        if (obj instanceof String) {
            return (String) obj;
        } else if (obj != null) {
            return String.valueOf(obj);
        }
        return null;
    }

    /**
     * 将URL中的非可打印ASCII字符替换为?
     */
    public static String sanitizeAscii(String str) {
        if (str == null)
            return str;
        try {
            boolean changed = false;
            char[] chars = str.toCharArray();
            for (int i = 0, lenI = chars.length; i < lenI; i++) {
                char c = chars[i];
                // Keeps only codes 32 to 126, so tabs, newlines and every non-ASCII character
                // become '?', e.g. "café" becomes "caf?". The original string is returned when
                // nothing changes.
                if (c < 32 || c > 126) {
                    chars[i] = '?';
                    changed = true;
                }
            }
            if (changed) {
                return new String(chars);
            } else {
                return str;
            }
        } catch (Exception e) {
        }
        return str;
    }

    public static String appendParam(String url, String key, String value) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(key)) {
            return url;
        }
        StringBuilder sBuilder = new StringBuilder(url);
        // Joins with "&" whatever the URL already holds, and encodes neither key nor value; e.g.
        // ("a?x=1","b","2") gives "a?x=1&b=2", and a null value prints as "null".
        sBuilder.append("&")
                .append(key)
                .append("=")
                .append(value);
        return sBuilder.toString();
    }

    /**
     * 获取URL的某个参数
     */
    public static String getParameter(Uri uri, String param) {
        return StringUtils.getParameterString(uri, param);
    }
}
