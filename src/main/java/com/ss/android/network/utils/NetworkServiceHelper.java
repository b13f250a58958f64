/*
 * Static helpers shared by the network layer. They turn thrown exceptions into integer error
 * codes, choose user-facing string resources and retry decisions from those codes, parse headers,
 * and copy request timing data into JSON metrics. getErrorCode classifies first by exception type,
 * then refines a few classes by pattern matching the message, and can report the peer IP through a
 * one-element array. mapExceptionToErrorType produces a separate code set, and that set is what
 * getErrorStringResId and isRetryableErrorCode read. Settings such as the user agent, server host,
 * debug flag and a weakly held callback live in static fields that the setters write and that
 * readers such as applyUserAgent use.
 */
package com.ss.android.network.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.Pair;

import com.bytedance.common.utility.Logger;
import com.bytedance.frameworks.baselib.network.http.exception.HttpResponseException;
import com.bytedance.ttnet_wrapper.apiclient.CronetInfo;
import com.bytedance.ttnet_wrapper.apiclient.RequestTimingInfo;
import com.ss.android.network.R;
import com.ss.android.utils.app.UrlBuilder;
import com.ss.android.utils.app.UrlUtils;
import com.ss.android.utils.kit.string.StringUtils;

import java.io.Closeable;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.BindException;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.PortUnreachableException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLPeerUnverifiedException;

import okhttp3.Response;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.NameValuePair;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.params.ConnPerRoute;
import org.apache.http.conn.routing.HttpRoute;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONException;
import org.json.JSONObject;

public class NetworkServiceHelper {
    private static final Object cacheLock = new Object();
    private static final Object listenerLock = new Object();
    /**
     * Caps pooled connections at 4 for every route, whatever the host.
     */
    private static final ConnPerRoute maxConnectionsPerRoute = new ConnPerRoute() {
        @Override
        public int getMaxForRoute(HttpRoute route) {
            return 4;
        }
    };
    private static boolean debugMode = false;
    private static volatile boolean enabled = false;
    private static volatile boolean initialized = false;
    private static IdleConnectionReaper idleConnectionReaper = null;
    /**
     * Held weakly so storing a callback does not keep it alive; setListener(null) clears it.
     */
    private static WeakReference<NetworkCallback> listener = null;
    private static String serverHost = "";
    private static String userAgent = null;
    private static volatile boolean networkChecked;

    public static void setUserAgent(String ua) {
        userAgent = UrlUtils.sanitizeAscii(ua);
    }

    public static void setServerHost(String host) {
        serverHost = host;
    }

    protected static void applyUserAgent(HttpParams params) {
        String ua = userAgent;
        // A null or empty user agent leaves whatever value the params already carry.
        if (!StringUtils.isEmpty(ua)) {
            HttpProtocolParams.setUserAgent(params, ua);
        }
    }

    public static boolean isHttpResponseException(Throwable throwable) {
        // Accepts both HttpResponseException types, the framework one and the Apache client one,
        // so callers need not care which stack threw.
        return throwable instanceof HttpResponseException || throwable instanceof org.apache.http.client.HttpResponseException;
    }

    public static int getHttpStatusCode(Throwable throwable) {
        if (throwable instanceof HttpResponseException) {
            return ((HttpResponseException) throwable).getStatusCode();
        }
        if (throwable instanceof org.apache.http.client.HttpResponseException) {
            return ((org.apache.http.client.HttpResponseException) throwable).getStatusCode();
        }
        // -1 marks a throwable that carries no HTTP status.
        return -1;
    }

    public static void setListener(NetworkCallback callback) {
        if (callback == null) {
            listener = null;
            return;
        }
        listener = new WeakReference<>(callback);
    }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static String getWifiMacAddress(Context context) {
        try {
            // Any failure while reaching the Wi-Fi service or its connection info falls through to
            // null.
            WifiInfo info = ((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
            if (info != null) {
                return info.getMacAddress();
            }
        } catch (Exception e) {

        }
        return null;
    }

    protected static void closeQuietly(Closeable closeable, String message) {
        // Close failures are swallowed and logged only when debug logging is on and a message was
        // given.
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ex) {
                if (Logger.isDebug()) {
                    if (message != null) {
                        Logger.debug("NetworkServiceHelper", message + " " + ex);
                    }
                }
            }
        }
    }

    public static int getErrorCode(Throwable throwable, String[] ips) {
        // The generic code 1 is returned for a null throwable and for any type below that matches
        // no branch.
        int errorCode = 1;
        if (throwable == null) {
            return 1;
        }
        // When ips is null, a scratch array takes its place so the IP extraction below can write
        // ips[0] freely; the caller then simply receives no IP.
        if (ips == null) {
            ips = new String[1];
        }
        // Order matters because subclasses are tested before their parents:
        // ConnectTimeoutException before SocketTimeoutException, BindException and
        // ConnectException before SocketException, and every specific IO type before the final
        // IOException catch-all. An HTTP exception keeps its own status, for example 404.
        if (isHttpResponseException(throwable)) {
            errorCode = getHttpStatusCode(throwable);
        } else if (throwable instanceof FileTooLargeException) {
            errorCode = 20;
        } else if (throwable instanceof ConnectTimeoutException) {
            errorCode = 2;
        } else if (throwable instanceof SocketTimeoutException) {
            errorCode = 3;
        } else if (throwable instanceof BindException) {
            errorCode = 7;
        } else if (throwable instanceof ConnectException) {
            errorCode = 8;
        } else if (throwable instanceof NoRouteToHostException) {
            errorCode = 9;
        } else if (throwable instanceof PortUnreachableException) {
            errorCode = 10;
        } else if (throwable instanceof SocketException) {
            // A SocketException becomes 5, or 6 when its message contains "reset by peer".
            errorCode = 5;
            String message = throwable.getMessage();
            if (message != null) {
                if (message.indexOf("reset by peer") >= 0) {
                    errorCode = 6;
                }
            }
        } else if (throwable instanceof UnknownHostException) {
            errorCode = 11;
        } else if (throwable instanceof NoHttpResponseException) {
            errorCode = 18;
        } else if (throwable instanceof ClientProtocolException) {
            errorCode = 19;
        } else if (throwable instanceof IOException) {
            errorCode = 4;
        }

        // The refinement runs inside a catch-all, so a null message or any other failure here
        // keeps the code chosen above.
        try {
            if (errorCode == 2) {
                //处理ConnectTimeoutException
                String message = throwable.getMessage();
                if (Logger.isDebug()) {
                    Logger.debug("NetworkServiceHelper", "SC_CONNECT_TIMEOUT " + message);
                }
                Pattern p = Pattern.compile("Connect to +([\\w\\.\\-]+)?/(\\[([a-zA-Z0-9:]+)\\]|(\\d{1,3}(\\.\\d{1,3}){3,3})):(\\d+) +timed out");
                Matcher matcher = p.matcher(message);
                if (matcher.matches()) {
                    if (matcher.group(3) != null) {
                        ips[0] = matcher.group(3);
                    } else if (matcher.group(4) != null) {
                        ips[0] = matcher.group(4);
                    }
                }
                if (Logger.isDebug()) {
                    Logger.debug("NetworkServiceHelper", "SC_CONNECT_TIMEOUT ip " + ips[0]);
                }
            } else {
                //处理ConnectException
                if (errorCode == 8) {
                    // Only a ConnectException found as the cause of the thrown one is parsed; the
                    // thrown exception's own message is not examined here.
                    Throwable causeThrowable = throwable.getCause();
                    if (causeThrowable != null) {
                        if (causeThrowable instanceof ConnectException) {
                            String message = causeThrowable.getMessage();
                            if (Logger.isDebug()) {
                                Logger.debug("NetworkServiceHelper", "SC_CONNECT_EXCEPTION " + message);
                            }
                            Pattern p = Pattern.compile("failed to connect to +([\\w\\.\\-]+)?/(\\[([a-zA-Z0-9:]+)\\]|(\\d{1,3}(\\.\\d{1,3}){3,3})) \\(port \\d+\\)( +after \\d+ms)?: +\\w+ failed: (E[A-Z]+) .*");
                            Matcher matcher = p.matcher(message);
                            String value = null;
                            if (matcher.matches()) {
                                if (matcher.group(3) != null) {
                                    ips[0] = matcher.group(3);
                                } else if (matcher.group(4) != null) {
                                    ips[0] = matcher.group(4);
                                }
                                value = matcher.group(7);
                                if (value != null) {
                                    if ("ECONNRESET".equals(value)) {
                                        errorCode = 12;
                                    } else if ("ECONNREFUSED".equals(value)) {
                                        errorCode = 13;
                                    } else if ("EHOSTUNREACH".equals(value)) {
                                        errorCode = 14;
                                    } else if ("ENETUNREACH".equals(value)) {
                                        errorCode = 15;
                                    } else if ("EADDRNOTAVAIL".equals(value)) {
                                        errorCode = 16;
                                    } else if ("EADDRINUSE".equals(value)) {
                                        errorCode = 17;
                                    }
                                }
                            }
                            if (Logger.isDebug()) {
                                Logger.debug("NetworkServiceHelper", "SC_CONNECT_EXCEPTION ip " + ips[0] + " " + value);
                            }
                        }
                    }
                } else {
                    // Map file system error messages of an IOException to specific codes
                    if (errorCode == 4) {
                        String message = throwable.getMessage();
                        // This step refines only code 4, the plain IOException case. Each test
                        // uses > 0, so a token at the very start of the message does not count,
                        // and EIO is checked before the others. A FileNotFoundException with a
                        // non-null message becomes 33 unless EIO appears.
                        if (message.indexOf(" EIO (I/O error)") > 0) {
                            errorCode = 37;
                        } else if (throwable instanceof FileNotFoundException || message.indexOf(" ENOENT ") > 0 || message.indexOf("No such file or directory") > 0) {
                            errorCode = 33;
                        } else if (message.indexOf(" ENOSPC ") > 0 || message.indexOf("No space left on device") > 0) {
                            errorCode = 32;
                        } else if (message.indexOf(" EDQUOT ") > 0) {
                            errorCode = 34;
                        } else if (message.indexOf(" EROFS ") > 0) {
                            errorCode = 35;
                        } else if (message.indexOf(" EACCES ") > 0) {
                            errorCode = 36;
                        }
                    }
                }
            }
        } catch (Exception ex) {
        }
        return errorCode;
    }

    public static String appendTimestamp(String uri) {
        // Null or empty input is returned unchanged.
        if (StringUtils.isEmpty(uri)) {
            return uri;
        } else {
            UrlBuilder urlbuilder = new UrlBuilder(uri);
            // Adds the current time in seconds with a fraction as the timestamp parameter; for
            // example, 1500 ms since the epoch gives 1.5.
            double d = System.currentTimeMillis();
            Double.isNaN(d);
            urlbuilder.addDoubleParam("timestamp", d / 1000D);
            return urlbuilder.build();
        }
    }

    public static boolean isInvalidValue(String v) {
        // Treats these as invalid: null, empty, "unknown" in any case, and strings made only of
        // '0' characters. So "000" is invalid but "010" is valid.
        boolean result = true;
        if (StringUtils.isEmpty(v)) {
            return result;
        }
        if (v.equalsIgnoreCase("unknown")) {
            return result;
        }
        result = false;
        for (int i = 0; i < v.length(); i++) {
            if (v.charAt(i) != '0') {
                return result;
            }
        }
        result = true;

        return result;
    }

    public static Map<String, String> toHeaderMap(List<Pair<String, String>> list) {
        Map<String, String> map = new HashMap<>();
        // A later pair with the same first value overwrites an earlier one; a null list throws.
        for (Pair<String, String> item : list) {
            map.put(item.first, item.second);
        }
        return map;
    }

    public static Pair<String, String> parseContentType(String contentType) {
        if (contentType == null) {
            return null;
        }
        // Uses the Apache header parser and keeps only the first element. "text/json;
        // charset=UTF-8" gives (text/json, UTF-8), and a type with no charset gives (type, null).
        // The charset name is matched case-insensitively.
        Header header = new BasicHeader("Content-Type", contentType);
        //EG: text/json; charset=UTF-8,
        HeaderElement[] headerElements = header.getElements();
        if (headerElements.length == 0) {
            return null;
        }

        HeaderElement ele = headerElements[0];
        String mimeType = ele.getName();
        String charset = null;
        NameValuePair[] nvps = ele.getParameters();
        if (nvps != null) {
            for (NameValuePair pair : nvps) {
                if ("charset".equalsIgnoreCase(pair.getName())) {
                    charset = pair.getValue();
                    break;
                }
            }
        }

        return new Pair<>(mimeType, charset);
    }

    public static List<com.bytedance.retrofit2.client.Header> toRetrofitHeaders(Map<String, String> headerMap) {
        // Null input gives an empty list, not null; the order follows the map's iteration order.
        if (headerMap == null) {
            return new ArrayList<>();
        }
        List<com.bytedance.retrofit2.client.Header> list = new ArrayList<>();
        Iterator iterator = headerMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> header = (Map.Entry) iterator.next();
            list.add(new com.bytedance.retrofit2.client.Header(header.getKey(), header.getValue()));
        }
        return list;
    }

    /**
     * Returns the max-age directive in seconds, or -1 when it is absent or cannot be parsed. The
     * match is case-sensitive and items are trimmed first; so "no-cache, max-age=60" and
     * "max-age=60" both yield 60. A missing header returns -1.
     */
    public static long parseMaxAge(Response response) {
        String originHeader;
        long maxAge = -1;
        if (response == null) {
            return -1;
        }
        originHeader = response.header("Cache-Control");
        if (originHeader == null) {
            return -1;
        }
        // Both commas and semicolons separate directives, and the first max-age found returns at
        // once, so "no-cache; max-age=30, max-age=60" yields 30.
        String[] headers = originHeader.split(",");
        if (headers == null) {
            return -1;
        }
        try {
            for (String header : headers) {
                String[] headerArr = header.split(";");
                for (String item : headerArr) {
                    String[] keys = item.trim().split("=");
                    if ("max-age".equals(keys[0])) {
                        // A bare "max-age" with no '=' makes keys[1] throw, and a non-numeric
                        // value fails parseLong. Both are caught, logged, and return -1.
                        String seconds = keys[1];
                        if (seconds != null) {
                            maxAge = Long.parseLong(seconds);
                        }
                        return maxAge;
                    }
                }
            }
        } catch (Exception ex) {
            Logger.warn("NetworkServiceHelper", "extract max-age exception: " + ex);
        }
        return maxAge;
    }

    public static String getNetworkOperator(Context context) {
        String result = null;
        try {
            // Any failure while reaching the telephony service yields null.
            result = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperator();
        } catch (Exception e) {
        }
        return result;
    }

    public static String getNetworkSubtypeName(Context context) {
        if (context == null) {
            return null;
        }
        String result = null;
        try {
            // A null mobile NetworkInfo throws inside the try and so also yields null.
            result = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getSubtypeName();
        } catch (Exception e) {
        }
        return result;
    }

    public static int getErrorStringResId(int errorCode) {
        int strResId = R.string.ss_error_unknown;
        // Only codes 12 to 17 and 19 get specific strings; everything else, including 18 and 21
        // from mapExceptionToErrorType, maps to the unknown-error string.
        switch (errorCode) {
            case 12:
                strResId = R.string.ss_error_no_connections;
                break;
            case 13:
                strResId = R.string.ss_error_connect_timeout;
                break;
            case 14:
                strResId = R.string.ss_error_network_timeout;
                break;
            case 15:
                strResId = R.string.ss_error_network_error;
                break;
            case 16:
                strResId = R.string.ss_error_server_error;
                break;
            case 17:
                strResId = R.string.ss_error_api_error;
                break;
            case 19:
                strResId = R.string.ss_error_service_unavailable;
                break;
            default:
                strResId = R.string.ss_error_unknown;
                break;
        }

        return strResId;
    }

    public static boolean isRetryableErrorCode(int errorCode) {
        // Only 13, 14 and 15 are retryable. mapExceptionToErrorType gives these for connect
        // timeouts, socket timeouts, and socket or other IO failures, unless the offline check
        // turns them into 12.
        if (errorCode == 13 || errorCode == 14 || errorCode == 15) {
            return true;
        }
        return false;
    }

    /**
     * 匹配网络异常到ErrorCode
     */
    public static int mapExceptionToErrorType(Context context, Throwable e) {
        // The default 18 covers exceptions that are neither IO nor HTTP, such as a
        // RuntimeException.
        int errorCode = 18;
        // SSLPeerUnverifiedException and the HTTP response exceptions are tested before the
        // generic IOException branch, so those that are IOException subclasses still get their own
        // codes.
        if (e instanceof ConnectTimeoutException) {
            errorCode = 13;
        } else if (e instanceof SocketTimeoutException) {
            errorCode = 14;
        } else if (e instanceof SocketException) {
            errorCode = 15;
            Logger.info("NetworkServiceHelper", "api socket exception: " + e);
        } else if (e instanceof SSLPeerUnverifiedException) {
            errorCode = 21;
            Logger.info("NetworkServiceHelper", "api ssl exception: " + e);
        } else if (isHttpResponseException(e)) {
            int code = getHttpStatusCode(e);
            // Status 503 maps to 19; any other status maps to 16.
            if (code == 503) {
                errorCode = 19;
            } else {
                errorCode = 16;
            }
            Logger.warn("NetworkServiceHelper", "server error: " + e);
        } else if (!(e instanceof IOException)) {
            Logger.error("NetworkServiceHelper", "api exception: ", e);
        } else {
            Logger.info("NetworkServiceHelper", "api io exception: " + e);
            errorCode = 15;
        }
        // Timeouts, IO and socket failures, and unclassified errors become 12 when NetworkUtils
        // reports no available network. For example, a SocketTimeoutException while offline
        // returns 12 instead of 14. A null context skips this check.
        if (context != null && (errorCode == 15 || errorCode == 14 || errorCode == 18)
                && !NetworkUtils.isNetworkAvailable(context)) {
            errorCode = 12;
        }
        return errorCode;
    }

    /**
     * Walks the cause chain for up to maxCount links, writing "[SimpleName]message->" for each. A
     * maxCount of 0 or less gives the empty string, and a null message appears as "null".
     */
    public static String buildExceptionChain(Throwable e, int maxCount) {
        StringBuilder message = new StringBuilder();
        int count = 0;
        while (e != null && count < maxCount) {
            message.append("[").
                    append(e.getClass().getSimpleName()).
                    append("]").
                    append(e.getMessage()).
                    append("->");
            e = e.getCause();
            count++;
        }
        return message.toString();
    }

    public static void putTimingInfo(RequestTimingInfo timingInfo, CronetInfo cronetInfo, JSONObject metrics) {
        // Does nothing unless timingInfo and metrics are both non-null. Cronet fields are written
        // first, with their own error handling, so a JSONException here only skips the timing
        // fields after the failing one.
        if (timingInfo != null && metrics != null) {
            putCronetInfo(cronetInfo, metrics);
            try {
                metrics.put("requestStart", timingInfo.getRequestStart());
                metrics.put("responseBack", timingInfo.getResponseBack());
                metrics.put("completeReadResponse", timingInfo.getCompleteReadResponse());
                metrics.put("requestEnd", timingInfo.getRequestEnd());
                metrics.put("recycleCount", timingInfo.getRecycleCount());
                boolean hasTiming = timingInfo.hasTimingInfo();
                // The detailed timing fields are written only when the info reports having them;
                // the request start and end times, recycle count and download value are always
                // written.
                if (hasTiming) {
                    metrics.put("timing_dns", timingInfo.getTimingDns());
                    metrics.put("timing_connect", timingInfo.getTimingConnect());
                    metrics.put("timing_ssl", timingInfo.getTimingSsl());
                    metrics.put("timing_send", timingInfo.getTimingSend());
                    metrics.put("timing_waiting", timingInfo.getTimingWaiting());
                    metrics.put("timing_receive", timingInfo.getTimingReceive());
                    metrics.put("timing_total", timingInfo.getTimingTotal());
                    metrics.put("timing_isSocketReused", timingInfo.getTimingIsSocketReused());
                    metrics.put("timing_totalSendBytes", timingInfo.getTimingTotalSendBytes());
                    metrics.put("timing_totalReceivedBytes", timingInfo.getTimingTotalReceivedBytes());
                    metrics.put("timing_remoteIP", timingInfo.getRemoteIp());
                    metrics.put("request_log", timingInfo.getRequestLog());
                }

                if (timingInfo.getRequestInfo() != null) {
                    metrics.put("req_info", timingInfo.getRequestInfo());
                }

                metrics.put("download", timingInfo.getDownload());
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    static void putCronetInfo(CronetInfo cronetInfo, JSONObject metrics) {
        if (metrics == null || cronetInfo == null) {
            return;
        }
        // Catches any Throwable, so a failing Cronet getter cannot escape to the caller; fields
        // written before the failure stay in metrics.
        try {
            metrics.put("nt_band_width", cronetInfo.getBandwidth());
            metrics.put("cdn_nt_band_width", cronetInfo.getCdnBandwidth());
            metrics.put("cronet_open", cronetInfo.getCronetOpen());
            metrics.put("cronet_plugin_install", cronetInfo.getCronetPluginInstall());
            metrics.put("cronet_crash", cronetInfo.getCronetCrash());
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public interface NetworkCallback {
    }

    /**
     * Background thread that, while awake, sweeps the connection manager every 5 seconds, closing
     * expired connections and those idle for more than 30 seconds.
     */
    public static class IdleConnectionReaper extends Thread {
        private ClientConnectionManager connectionManager;
        private volatile boolean stopped;
        /**
         * Counts down once per sweep, and at zero or below the thread waits on this object with no
         * timeout until notified. Starting from 0, the first sweep takes it to -1, so the thread
         * blocks after one sweep.
         */
        private int idleCount;

        public IdleConnectionReaper(ClientConnectionManager connectionManager) {
            this.connectionManager = connectionManager;
        }

        @Override
        public void run() {
            try {
                // Waiting inside synchronized(this) releases the monitor, so another thread can
                // notify this object to resume sweeping. An interrupt ends the thread, and stopped
                // is checked only once a wait has returned.
                while (!stopped) {
                    synchronized (this) {
                        this.wait(5 * 1000);
                        this.connectionManager.closeExpiredConnections();
                        this.connectionManager.closeIdleConnections(30, TimeUnit.SECONDS);
                        idleCount--;
                        if (idleCount <= 0) {
                            this.wait();
                        }
                    }
                }
            } catch (InterruptedException e) {
                // return.
            }
        }
    }
}
