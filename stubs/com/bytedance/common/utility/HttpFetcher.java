// Stand-in for the outside com.bytedance.common.utility.HttpFetcher: plain HTTP GET over HttpURLConnection.
package com.bytedance.common.utility;

import java.net.HttpURLConnection;
import java.net.URL;

public class HttpFetcher {

    private static final HttpFetcher INSTANCE = new HttpFetcher();

    public static HttpFetcher getInstance() {
        return INSTANCE;
    }

    /** Returns the body of url; a status other than 2xx throws CommonHttpException. */
    public String get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new CommonHttpException(code, connection.getResponseMessage());
            }
            return NetworkClient.readAll(connection.getInputStream());
        } finally {
            connection.disconnect();
        }
    }
}
