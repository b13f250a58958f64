package com.ss.android.network.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.nio.charset.StandardCharsets;

/**
 * Reads the device's active connection: whether there is one, and its kind.
 */
public class NetworkUtils {

    public enum NetworkType {
        NONE, MOBILE, MOBILE_2G, MOBILE_3G, MOBILE_4G, WIFI
    }

    /**
     * Returns null for a null context, a missing service or any exception thrown on the way.
     */
    public static NetworkInfo getActiveNetworkInfo(Context context) {
        if (context == null) {
            return null;
        }
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            return manager == null ? null : manager.getActiveNetworkInfo();
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isAvailable();
    }

    public static NetworkType getNetworkType(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // A connection that exists but is not available counts as NONE.
        if (info == null || !info.isAvailable()) {
            return NetworkType.NONE;
        }
        return resolveNetworkType(context, info);
    }

    /**
     * Wi-Fi, or the mobile generation read from the info's subtype; any other connection counts
     * as MOBILE.
     */
    public static NetworkType resolveNetworkType(Context context, NetworkInfo info) {
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NetworkType.WIFI;
        }
        // Any other connection type, such as Ethernet or Bluetooth, counts as MOBILE.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return NetworkType.MOBILE;
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return NetworkType.MOBILE_2G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                return NetworkType.MOBILE_3G;
            case TelephonyManager.NETWORK_TYPE_LTE:
            // NR is grouped with LTE; there is no separate 5G type.
            case TelephonyManager.NETWORK_TYPE_NR:
                return NetworkType.MOBILE_4G;
            // Unknown or newer subtypes give MOBILE, so isFastNetwork treats them as slow.
            default:
                return NetworkType.MOBILE;
        }
    }

    public static boolean isWifi(Context context) {
        return getNetworkType(context) == NetworkType.WIFI;
    }

    public static boolean isMobileNetwork(Context context) {
        NetworkType type = getNetworkType(context);
        // MOBILE covers every non-Wi-Fi connection (see resolveNetworkType), so Ethernet counts
        // here too.
        return type != NetworkType.NONE && type != NetworkType.WIFI;
    }

    /**
     * Wi-Fi and 4G are fast; 2G, 3G, an unknown mobile kind and no connection are not.
     */
    public static boolean isFastNetwork(Context context) {
        NetworkType type = getNetworkType(context);
        return type == NetworkType.WIFI || type == NetworkType.MOBILE_4G;
    }

    public static String getNetworkTypeName(NetworkType type) {
        if (type == null) {
            // Both null and NONE give the empty string.
            return "";
        }
        switch (type) {
            case WIFI:
                return "WIFI";
            case MOBILE_2G:
                return "2G";
            case MOBILE_3G:
                return "3G";
            case MOBILE_4G:
                return "4G";
            case MOBILE:
                return "mobile";
            default:
                return "";
        }
    }

    public static String getNetworkTypeName(Context context) {
        return getNetworkTypeName(getNetworkType(context));
    }

    /**
     * The "ac" request parameter: the type's name in lower case, empty with no connection.
     */
    public static String getNetworkAccessType(Context context) {
        // Example: WIFI gives "wifi", MOBILE_4G gives "4g", MOBILE gives "mobile", and no
        // connection gives "".
        return getNetworkTypeName(context).toLowerCase();
    }

    /**
     * Downloads url into dir/name with the given request headers; false on a failed request, a
     * body longer than maxLength bytes or a write error (the partial file is then deleted).
     */
    public static boolean downloadFile(int maxLength, String url, String dir, String name,
                                       java.util.List<? extends org.apache.http.NameValuePair> headers) {
        java.io.File file = new java.io.File(dir, name);
        java.net.HttpURLConnection conn = null;
        try {
            conn = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
            if (headers != null) {
                for (org.apache.http.NameValuePair header : headers) {
                    conn.setRequestProperty(header.getName(), header.getValue());
                }
            }
            // Any 2xx status is accepted. Other statuses return false before the file is opened.
            if (conn.getResponseCode() / 100 != 2) {
                return false;
            }
            java.io.InputStream in = conn.getInputStream();
            // Gzip bodies are unwrapped, so maxLength counts decompressed bytes.
            if ("gzip".equalsIgnoreCase(conn.getContentEncoding())) {
                in = new java.util.zip.GZIPInputStream(in);
            }
            // Both streams are closed before true is returned, so the file is complete when the
            // caller sees success.
            try (java.io.InputStream body = in; java.io.OutputStream out = new java.io.FileOutputStream(file)) {
                byte[] buf = new byte[8192];
                long total = 0;
                for (int n; (n = body.read(buf)) > 0; ) {
                    total += n;
                    // Checked before each write. Example: with maxLength 10000, the first
                    // 8192-byte chunk is written, the second brings the total to 16384 and throws,
                    // and the file is deleted.
                    if (total > maxLength) {
                        throw new java.io.IOException("body longer than " + maxLength);
                    }
                    out.write(buf, 0, n);
                }
            }
            return true;
        } catch (java.io.IOException e) {
            // A bad URL, a failed connection and stream errors are all IOExceptions and end here.
            // Deleting a file that was never created does nothing.
            file.delete();
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    public static byte[] encodeJson(String json) {
        // Null gives an empty array, never null.
        return json == null ? new byte[0] : json.getBytes(StandardCharsets.UTF_8);
    }
}
