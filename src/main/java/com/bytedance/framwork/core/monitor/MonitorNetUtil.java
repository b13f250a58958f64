package com.bytedance.framwork.core.monitor;

import android.content.Context;
import android.text.TextUtils;

import com.bytedance.common.utility.NetworkUtils;
import com.bytedance.frameworks.baselib.network.http.exception.HttpResponseException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

/**
 * The monitor's network calls: the connection state, the settings fetch and the log upload over
 * HTTP. A status other than 200 is thrown as an HttpResponseException that carries it.
 */
public class MonitorNetUtil {

    /** How an uploaded body is compressed. */
    public enum CompressType {
        NONE, GZIP
    }

    /**
     * The limit applies to connecting and to each read separately, so one request can take longer
     * than 15 s in all.
     */
    private static final int TIMEOUT_MS = 15 * 1000;

    public static boolean isNetworkAvailable(Context context) {
        return context != null && NetworkUtils.isNetworkAvailable(context);
    }

    public static boolean isWifi(Context context) {
        return context != null
                && NetworkUtils.getNetworkType(context) == NetworkUtils.NetworkType.WIFI;
    }

    /** GETs url with the given request headers (may be null); returns the body. */
    public static byte[] fetch(String url, Map<String, String> headers, boolean encrypt) throws IOException {
        // Opened outside the try, so a failing open leaves nothing to disconnect.
        HttpURLConnection connection = open(url, headers, encrypt);
        try {
            connection.setRequestMethod("GET");
            return readResponse(connection);
        } finally {
            connection.disconnect();
        }
    }

    /**
     * POSTs one batch of logs (id names the batch) to url, compressed as asked; apiKey, when
     * given, goes in the request's headers. Returns the response body.
     */
    public static byte[] upload(long id, String url, byte[] logs, CompressType compressType,
                                String apiKey, boolean encrypt) throws IOException {
        // Checked before any connection is opened, so bad input makes no request.
        if (TextUtils.isEmpty(url) || logs == null) {
            throw new IOException("nothing to upload");
        }
        // The logs go out as given unless GZIP is asked; a null compressType sends them
        // uncompressed.
        byte[] body = logs;
        HttpURLConnection connection = open(url, null, encrypt);
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            connection.setRequestProperty("X-Log-Id", String.valueOf(id));
            if (!TextUtils.isEmpty(apiKey)) {
                connection.setRequestProperty("X-Api-Key", apiKey);
            }
            if (compressType == CompressType.GZIP) {
                body = gzip(logs);
                // Headers must be set before getOutputStream connects, because HttpURLConnection
                // rejects request properties once connected.
                connection.setRequestProperty("Content-Encoding", "gzip");
            }
            OutputStream out = connection.getOutputStream();
            try {
                out.write(body);
            } finally {
                // The body is closed before the status is read, so the whole request has been
                // written.
                out.close();
            }
            return readResponse(connection);
        } finally {
            connection.disconnect();
        }
    }

    private static HttpURLConnection open(String url, Map<String, String> headers, boolean encrypt) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        connection.setRequestProperty("X-Encrypt", encrypt ? "1" : "0");
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                // Caller headers are set after X-Encrypt, so one with the same name replaces it.
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
        }
        return connection;
    }

    private static byte[] readResponse(HttpURLConnection connection) throws IOException {
        int status = connection.getResponseCode();
        // Any status but 200, even 204, throws with the status and message, and the body is not
        // read.
        if (status != HttpURLConnection.HTTP_OK) {
            throw new HttpResponseException(status, connection.getResponseMessage());
        }
        InputStream in = connection.getInputStream();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    private static byte[] gzip(byte[] data) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(out);
        try {
            gzip.write(data);
        } finally {
            // Closing writes the gzip trailer; the bytes taken before the close would be an
            // incomplete stream.
            gzip.close();
        }
        return out.toByteArray();
    }
}
