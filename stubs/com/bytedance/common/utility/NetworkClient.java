// Stand-in for the outside com.bytedance.common.utility.NetworkClient: posts bytes over HttpURLConnection unless a client is set.
package com.bytedance.common.utility;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class NetworkClient {

    private static volatile NetworkClient sDefault;

    public static class RequestOptions {
        /** The body is already encrypted; it is sent as it is. */
        public boolean encrypted;
    }

    /** Lets a caller change a request before it is sent. */
    public interface RequestInterceptor {
    }

    public static NetworkClient getDefault() {
        if (sDefault == null) {
            synchronized (NetworkClient.class) {
                if (sDefault == null) {
                    sDefault = new NetworkClient();
                }
            }
        }
        return sDefault;
    }

    public static void setDefault(NetworkClient client) {
        sDefault = client;
    }

    /** Posts data to url and returns the response body; a status other than 2xx throws CommonHttpException. */
    public String post(String url, byte[] data, Map<String, String> headers, RequestOptions options) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            OutputStream out = connection.getOutputStream();
            try {
                out.write(data);
            } finally {
                out.close();
            }
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new CommonHttpException(code, connection.getResponseMessage());
            }
            return readAll(connection.getInputStream());
        } finally {
            connection.disconnect();
        }
    }

    static String readAll(InputStream in) throws java.io.IOException {
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int n;
            while ((n = in.read(chunk)) != -1) {
                buffer.write(chunk, 0, n);
            }
            return buffer.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
