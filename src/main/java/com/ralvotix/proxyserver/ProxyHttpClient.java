/*
 * Builds one shared OkHttpClient for the proxy and holds the disk caches and media metadata cache
 * that the proxy shares with ProxyCacheManager and Preloader. Each request first passes an
 * application interceptor, which gives it a numeric id tag and a RequestModel in pendingRequests,
 * then reports the outcome to the listener. A network interceptor extends the User-Agent and fills
 * that same model with the final URL and socket addresses. A custom resolver can cache lookups for
 * dnsCacheTtl milliseconds, and failed requests evict the host from that cache. All state is
 * static and shared across threads through volatile fields, concurrent maps and class-level locks.
 */
package com.ralvotix.proxyserver;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Pair;

import com.bytedance.ttnet.TTNetDns;
import com.ralvotix.proxyserver.media.MediaInfo;
import com.ralvotix.proxyserver.media.MediaInfoCache;
import com.ralvotix.proxyserver.media.PreloadFlag;
import com.ralvotix.proxyserver.util.IpUtils;
import com.ralvotix.proxyserver.util.ProxyUtils;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Connection;
import okhttp3.Dns;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

import org.json.JSONObject;

/**
 * Http client for proxy server.
 */
public class ProxyHttpClient {
    /**
     * Links the two interceptors by request id: the application interceptor puts the model, the
     * network interceptor fills it by the same tag, and the application interceptor's finally
     * block removes it, so entries live only while a tracked request is in flight.
     */
    private static final Map<Long, RequestModel> pendingRequests = new ConcurrentHashMap<>();
    static volatile boolean logEnabled = true;
    static volatile boolean userAgentEnabled = false;
    public static volatile boolean cacheEnabled = true;
    // 启用TTNet dns
    public static volatile boolean useTTNetDns = true;
    public static volatile boolean debugEnabled = false;
    public static volatile Integer version = null;
    // 下载缓存模式
    static volatile int cacheMode = 0;
    // DNS cache 过期时间
    private static volatile long dnsCacheTtl;

    /**
     * Created once, lazily, under the class lock in getHttpClient; listener, useTTNetDns and
     * dnsCacheTtl are read on each request, so changing them later takes effect without rebuilding
     * the client.
     */
    private static OkHttpClient httpClient;
    // 下载监听回调
    static volatile ProxyListener listener;
    /**
     * Assigned at most once, by initWithDiskLruCache; the 416 report reads it to measure the
     * cached file for the request key.
     */
    static volatile DiskLruCache diskLruCache;
    static volatile DiskCache diskCache;
    /**
     * Stays null until initWithDiskLruCache runs; while null, a 416 report has no Content-Type and
     * gives Content-Length as -1.
     */
    private volatile static MediaInfoCache metaCache;

    /**
     * Holds the application context rather than the caller's context, and is replaced on every
     * init call, even one that then returns early.
     */
    @SuppressLint("StaticFieldLeak")
    private static volatile Context appContext;
    /**
     * Last non-empty local address seen by the network interceptor, reused when a socket reports
     * only the wildcard address.
     */
    private static volatile String localIp;
    // 自增ID
    private static long requestSeq;
    /**
     * Maps a host name to its resolved addresses and the elapsedRealtime at which they were
     * stored; failed requests remove entries through maybeEvictDnsOnFailure.
     */
    private static final Map<String, Pair<List<InetAddress>, Long>> dnsCache = new ConcurrentHashMap<>();

    public static Context getAppContext() {
        return appContext;
    }

    public static void setListener(ProxyListener listener) {
        ProxyHttpClient.listener = listener;
    }

    public static void setCacheMode(int cacheMode) {
        ProxyHttpClient.cacheMode = cacheMode;
    }

    /**
     * Ids start at 1 and wrap back to 1 after Long.MAX_VALUE rather than overflowing to a negative
     * value; the class lock keeps concurrent callers from getting the same id.
     */
    private synchronized static long nextRequestId() {
        requestSeq = requestSeq < Long.MAX_VALUE ? requestSeq + 1 : 1;
        return requestSeq;
    }

    /**
     * Returns the single client, building it on first call; because the method holds the class
     * lock, two first callers cannot build two clients.
     */
    static synchronized OkHttpClient getHttpClient() {
        if (httpClient == null) {
            OkHttpClient.Builder _builder = new OkHttpClient.Builder();
            // Only HTTP/1.1 is offered, so a connection carries one request at a time and its
            // socket addresses describe the request being recorded.
            _builder.protocols(Collections.singletonList(Protocol.HTTP_1_1));
            _builder.connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS);
            _builder.dns(new Dns() {// 这里是针对当前被代理的请求做了 dns cache

                @Override
                public List<InetAddress> lookup(String host) throws UnknownHostException {
                    // The ttl is read once per lookup, so a concurrent change cannot mix two
                    // values inside one call; zero or less turns caching off for both the read and
                    // the store below.
                    final long ttl = dnsCacheTtl;
                    final boolean cacheEnabled = (ttl > 0);
                    if (cacheEnabled) {
                        Pair<List<InetAddress>, Long> cached = dnsCache.get(host);
                        // An entry is fresh while its age is below ttl: with ttl 60000, stored at
                        // 1000 and now 50000, the age is 49000 and the cache answers; at 62000 the
                        // age is 61000 and the host is resolved again.
                        if (cached != null && cached.first != null
                                && SystemClock.elapsedRealtime() - cached.second < ttl) {
                            return cached.first;
                        }
                    }
                    List<InetAddress> resolved = null;
                    // Any Throwable from TTNetDns, not only UnknownHostException, is swallowed so
                    // that resolution can still fall back to the system resolver.
                    if (useTTNetDns) {
                        try {
                            resolved = TTNetDns.lookup(host);
                        } catch (Throwable ignored) {
                        }
                    }
                    if (resolved == null) {
                        // The system resolver throws UnknownHostException when it cannot resolve
                        // the host, and that failure reaches the caller without touching the
                        // cache.
                        resolved = Dns.SYSTEM.lookup(host);
                    }
                    if (cacheEnabled && resolved != null) {
                        // The time is taken after resolution finishes, so the ttl counts from when
                        // the addresses became known.
                        dnsCache.put(host, Pair.create(resolved, SystemClock.elapsedRealtime()));
                    }
                    return resolved;
                }
            });
            // Tracks each request and reports its result to the listener.
            _builder.interceptors().add(new Interceptor() {
                @Override
                public Response intercept(Interceptor.Chain chain) throws IOException {
                    Request originalRequest = chain.request();
                    Request.Builder requestBuilder = originalRequest.newBuilder();
                    // Ask for an uncompressed body unless the caller chose an encoding.
                    if (TextUtils.isEmpty(originalRequest.header("Accept-Encoding"))) {
                        // Without an explicit header OkHttp asks for gzip and decompresses
                        // silently, so asking for identity keeps body lengths and Range offsets in
                        // raw bytes as stored on disk.
                        requestBuilder.header("Accept-Encoding", "identity");
                    }
                    final ProxyListener cb = listener;
                    final RequestModel model;
                    // A request is tracked only when a listener exists at its start; otherwise it
                    // gets no id tag or model and nothing is reported for it, even if a listener
                    // is set mid-flight.
                    if (cb != null) {
                        long id = ProxyHttpClient.nextRequestId();
                        model = new RequestModel();
                        model.originUrl = originalRequest.url().toString();
                        requestBuilder.tag(id);
                        pendingRequests.put(id, model);
                    }
                    final Request request = requestBuilder.build();
                    final long started = System.currentTimeMillis();
                    Response resp = null;
                    IOException ioException = null;
                    try {
                        // The eviction in the catch block handles a failed call; the finally block
                        // still runs afterwards, so a thrown request is also reported to the
                        // listener with status -1.
                        resp = chain.proceed(request);
                    } catch (IOException ex) {
                        ioException = ex;
                        maybeEvictDnsOnFailure(request, null, ex);
                        throw ex;
                    } finally {
                        final long ended = System.currentTimeMillis();
                        // Removal by tag happens whether the call succeeded or threw; a request
                        // that was never tracked finds no model, so the report below is skipped.
                        RequestModel modelInFinally = pendingRequests.remove(request.tag());
                        if (modelInFinally != null && cb != null) {
                            // Any flag other than 1 is folded to 0: a header value of 3 becomes 0
                            // and only 1 stays, so preload depends on that single value.
                            int flag = ProxyUtils.parseInt(request.header("Vpwp-Flag"));
                            flag = (flag == 1 ? flag : 0);
                            final boolean preload = PreloadFlag.isPreload(flag);

                            // IOException does not have status code, set it to -1
                            int status = (resp == null) ? -1 : resp.code();
                            JSONObject extraLog = null;
                            // Range-not-satisfiable responses get extra diagnostics: the request's
                            // range headers, both URLs, the User-Agent, the server's Content-Range
                            // and, when a key is present, cached and expected lengths.
                            if (status == 416) {
                                JSONObject mpExtra = new JSONObject();
                                try {
                                    mpExtra.put("Range", request.header("Range"));
                                    mpExtra.put("Vpwp-Type", request.header("Vpwp-Type"));
                                    mpExtra.put("Origin-Url", modelInFinally.originUrl);
                                    mpExtra.put("Final-Url", modelInFinally.finalUrl);
                                    mpExtra.put("User-Agent", modelInFinally.userAgent);
                                    mpExtra.put("Vpwp-Mp-Range", request.header("Vpwp-Mp-Range"));
                                    mpExtra.put("Content-Range", resp.header("Content-Range"));
                                    mpExtra.put("Vpwp-Flag", flag);
                                    final String key = request.header("Vpwp-Key");
                                    boolean hasCache = false;
                                    if (!TextUtils.isEmpty(key)) {
                                        mpExtra.put("Vpwp-Key", key);
                                        // Cache-Length
                                        DiskLruCache lruCache = diskLruCache;
                                        if (lruCache != null) {
                                            File f = lruCache.getCacheFile(key);
                                            if (f != null) {
                                                // Cache-Length is the size of the file now on disk
                                                // for the key; -1 means no DiskLruCache or no file,
                                                // so it can be compared with Content-Length to see
                                                // if the requested range lies past the cached data.
                                                mpExtra.put("Cache-Length", f.length());
                                                hasCache = true;
                                            }
                                        }
                                        if (!hasCache) {
                                            mpExtra.put("Cache-Length", -1);
                                        }
                                        // Content-Type
                                        boolean hasContent = false;
                                        MediaInfoCache infoCache = metaCache;
                                        if (infoCache != null) {
                                            // Metadata is looked up with the folded flag, so
                                            // preload and normal entries for the same key are read
                                            // separately.
                                            MediaInfo info = infoCache.get(key, flag);
                                            if (info != null) {
                                                mpExtra.put("Content-Type", info.contentType);
                                                mpExtra.put("Content-Length", info.contentLength);
                                                hasContent = true;
                                            }
                                        }
                                        if (!hasContent) {
                                            mpExtra.put("Content-Length", -1);
                                        }
                                    }
                                } catch (Throwable ignored) {
                                }
                                // If building the JSON throws partway, the fields added so far are
                                // still reported.
                                extraLog = mpExtra;
                            }
                            // 异步log error和其它信息
                            final JSONObject extraFinal = extraLog;
                            final int statusFinal = status;
                            final IOException ioFinal = ioException;
                            final long startedFinal = started;
                            final long endedFinal = ended;
                            final RequestModel modelFinal = modelInFinally;
                            // When status is 416, on416 is called before onRequestFinished; values
                            // are copied into final locals because the Runnable can only capture
                            // effectively final values.
                            ProxyUtils.execute(new Runnable() {
                                @Override
                                public void run() {
                                    if (extraFinal != null) {
                                        cb.on416(extraFinal);
                                    }
                                    cb.onRequestFinished(preload, ioFinal, statusFinal, startedFinal, endedFinal, modelFinal.localIp, modelFinal.remoteIp, modelFinal.originUrl, modelFinal.finalUrl);
                                }
                            });
                        }
                        // Runs for every outcome; with a null response, a status below 200, or one
                        // of 400 or above, the host's DNS entry is dropped.
                        maybeEvictDnsOnFailure(request, resp, null);
                    }
                    return resp;
                }
            });
            // Records the final url, the user agent and the socket addresses of each request.
            _builder.networkInterceptors().add(new Interceptor() {
                @Override
                public Response intercept(Interceptor.Chain chain) throws IOException {
                    Request request = chain.request();
                    Request.Builder requestBuilder = request.newBuilder();
                    // The proxy's User-Agent is appended to any existing one with a space, as in
                    // "Player/2 " followed by the proxy's value; with no header, the proxy's value
                    // is used alone.
                    String userAgent = request.header("User-Agent");
                    String ua;
                    if (TextUtils.isEmpty(userAgent)) {
                        ua = ProxyUtils.getUserAgent();
                    } else {
                        ua = userAgent + " " + ProxyUtils.getUserAgent();
                    }
                    requestBuilder.header("User-Agent", ua);
                    Response resp = null;
                    request = requestBuilder.build();
                    try {
                        resp = chain.proceed(request);
                    } catch (IOException e) {
                        // 网络请求异常、超时等失败情况，失败IP需要整体清除，下次重新请求 dns server
                        maybeEvictDnsOnFailure(request, null, e);
                        throw e;
                    } finally {
                        // Looked up with get, not remove, because the application interceptor
                        // still needs the model after this returns; untracked requests find
                        // nothing and skip recording.
                        RequestModel model = pendingRequests.get(request.tag());
                        if (model != null) {
                            Connection conn = chain.connection();
                            Socket clientSocket = conn == null ? null : conn.socket();
                            if (clientSocket != null) {
                                String localIp = null;
                                String remoteIp = null;
                                InetAddress laddr = clientSocket.getLocalAddress();
                                if (laddr != null && !laddr.isAnyLocalAddress()) {
                                    localIp = laddr.getHostAddress();
                                }
                                InetAddress raddr = clientSocket.getInetAddress();
                                if (raddr != null) {
                                    remoteIp = raddr.getHostAddress();
                                }
                                // The fallback order is the socket's address, then the last cached
                                // value, then IpUtils.
                                if (TextUtils.isEmpty(localIp)) {
                                    localIp = ProxyHttpClient.localIp;
                                    if (TextUtils.isEmpty(localIp)) {
                                        localIp = IpUtils.getLocalIp(ProxyHttpClient.getAppContext());
                                    }
                                }
                                // 每次过来校准一下，后续用就行了
                                if (!TextUtils.isEmpty(localIp)) {
                                    ProxyHttpClient.localIp = localIp;
                                }
                                // Fall back to the route's address for the remote ip
                                if (TextUtils.isEmpty(remoteIp)) {
                                    InetAddress rip = null;
                                    // When the socket gives no peer address, the route's target
                                    // address, the one OkHttp tried to connect to, is used
                                    // instead.
                                    Route route = conn.route();
                                    InetSocketAddress rsa = route == null ? null : route.socketAddress();
                                    if (rsa != null) {
                                        rip = rsa.getAddress();
                                    }
                                    if (rip != null) {
                                        remoteIp = rip.getHostAddress();
                                    }
                                }
                                model.localIp = localIp;
                                model.remoteIp = remoteIp;
                                // Network interceptors run for each hop, including redirects, so
                                // the values left in the model come from the last hop and finalUrl
                                // may differ from originUrl.
                                model.finalUrl = request.url().toString();
                                model.userAgent = ua;
                            }
                        }
                        maybeEvictDnsOnFailure(request, resp, null);
                    }
                    return resp;
                }
            });
            httpClient = _builder.build();
        }
        return httpClient;
    }

    /**
     * A call counts as failed when there is an error, no response, or a status outside 200 to 399:
     * 404 and 101 evict, 206 and 302 keep. The key is the request's Host header, and nothing is
     * removed when that header is absent.
     */
    private static void maybeEvictDnsOnFailure(Request request, Response resp, IOException err) {
        if ((resp == null || resp.code() >= 400 || resp.code() < 200) || err != null) {
            final String host = (request == null) ? null : request.header("Host");
            if (host != null) {
                dnsCache.remove(host);
            }
        }
    }

    /**
     * Per-request record shared between the interceptors; the network interceptor writes it and
     * the application interceptor reads it once the request ends.
     */
    private static final class RequestModel {
        private String originUrl;
        private String finalUrl;
        private String localIp;
        private String remoteIp;
        private String userAgent;

        @Override
        public String toString() {
            return "RequestModel{" +
                    "originUrl='" + originUrl + '\'' +
                    ", finalUrl='" + finalUrl + '\'' +
                    ", localIp='" + localIp + '\'' +
                    ", remoteIp='" + remoteIp + '\'' +
                    ", userAgent='" + userAgent + '\'' +
                    '}';
        }
    }

    /**
     * Both arguments must be non-null or IllegalArgumentException is thrown. Only the first
     * successful call installs the cache, and later calls only refresh appContext. It also creates
     * the metadata cache and hands both to ProxyCacheManager and Preloader.
     */
    public static void initWithDiskLruCache(DiskLruCache dlc, Context ctx) {
        if (null == dlc || ctx == null) {
            throw new IllegalArgumentException("DiskLruCache and Context can't be null !!!");
        } else {
            appContext = ctx.getApplicationContext();
        }
        if (ProxyHttpClient.diskLruCache != null) {
            return;
        }

        DiskCache dc = diskCache;
        // The two caches must use different directories, compared by absolute path; a clash throws
        // before any state is changed.
        if (dc != null && dc.dir.getAbsolutePath().equals(dlc.dir.getAbsolutePath())) {

            throw new IllegalArgumentException("DiskLruCache 和 DiskCache 不能使用相同的目录");
        }
        ProxyHttpClient.diskLruCache = dlc;
        metaCache = MediaInfoCache.getInstance(ctx);
        ProxyHttpClient.diskLruCache.setListener(new DiskLruCache.Listener() {
            @Override
            public void onKeyRemoved(String s) {
            }

            @Override
            public void onKeysRemoved(Set<String> set) {
                // When the LRU cache evicts files, their metadata under flag 0 is removed as well,
                // so that metadata does not describe data that is gone.
                metaCache.remove(set, 0);
            }
        });
        ProxyCacheManager.getInstance().setDiskLruCache(dlc);
        ProxyCacheManager.getInstance().setMediaInfoCache(metaCache);
        Preloader.getInstance().setDiskLruCache(dlc);
        Preloader.getInstance().setMediaInfoCache(metaCache);
    }

    /**
     * Same contract as initWithDiskLruCache: null arguments throw, the first call wins, and a
     * directory shared with an installed DiskLruCache is rejected. This one wires only the
     * DiskCache and creates no metadata cache.
     */
    public static void initWithDiskCache(DiskCache dc, Context ctx) {
        if (null == dc || ctx == null) {
            throw new IllegalArgumentException("DiskCache and Context can't be null");
        } else {
            appContext = ctx.getApplicationContext();
        }
        if (diskCache != null) {
            return;
        }

        DiskLruCache dlc = ProxyHttpClient.diskLruCache;
        if (dlc != null && dlc.dir.getAbsolutePath().equals(dc.dir.getAbsolutePath())) {

            throw new IllegalArgumentException("DiskLruCache 和 DiskCache 不能使用相同的目录");
        }
        diskCache = dc;
        ProxyCacheManager.getInstance().setDiskCache(dc);
        Preloader.getInstance().setDiskCache(dc);
    }

    public static DiskLruCache getDiskLruCache() {
        return diskLruCache;
    }

    public static DiskCache getDiskCache() {
        return diskCache;
    }
}
