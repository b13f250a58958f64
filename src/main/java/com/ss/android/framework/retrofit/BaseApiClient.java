/*
 * Builds and owns the OkHttp clients and Retrofit builders that the API client subclasses use, and
 * supplies the static helpers that add the shared device and app query parameters to request URLs.
 * Each instance wires the interceptors once in its constructor into three clients: a default
 * client that adds params, falls back to http and signs URLs; a second client that adds params
 * without signing; and a plain client that only sets a User-Agent. Subclasses run calls through
 * executeCall or executeCallCollectHeaders, which check connectivity, flush the app log, record
 * headers and turn non-2xx responses into HttpResponseException. Static state such as the context
 * and user agents is set by setters and read on every request.
 */
package com.ss.android.framework.retrofit;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.webkit.CookieManager;
import android.webkit.WebView;

import android.ss.com.antispam.AntiSpamManager;
import com.bytedance.common.utility.Logger;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ss.android.application.app.antifraud.AntifraudManager;
import com.ss.android.application.app.core.AppData;
import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.application.app.core.ResponseMonitor;
import com.ss.android.application.app.core.WebViewHelper;
import com.ss.android.application.app.core.fps.MonitorReporter;
import com.ss.android.deviceregister.DeviceRegisterManager;
import com.ss.android.framework.applog.AppLogManager;
import com.ss.android.framework.applog.AppLogSettings;
import com.ss.android.framework.config.ApiEndpoints;
import com.ss.android.framework.config.ApiInterceptorHooks;
import com.ss.android.framework.config.AppStateUtils;
import com.ss.android.framework.config.NetworkConfig;
import com.ss.android.framework.retrofit.interceptor.GzipRequestInterceptor;
import com.ss.android.framework.retrofit.interceptor.RetryInterceptor;
import com.ss.android.framework.retrofit.interceptor.StaticDnsResolver;
import com.ss.android.framework.setting.AppSettings;
import com.ss.android.framework.setting.SettingsManager;
import com.ss.android.framework.statistic.ApiRequestRecord;
import com.ss.android.framework.statistic.ApiSampleReporter;
import com.ss.android.common.applog.AppLog;
import com.ss.android.framework.statistic.CrashReporter;
import com.ss.android.network.utils.NetworkServiceHelper;
import com.ss.android.network.utils.NetworkUtils;
import com.ss.android.utils.GsonHolder;
import com.ss.android.utils.app.LocaleUtils;
import com.ss.android.utils.app.PushDataStore;
import com.ss.android.utils.app.UrlUtils;
import com.ss.android.utils.kit.string.StringUtils;
import okio.Buffer;
import okio.BufferedSource;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.Charset;
import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.internal.Util;
import okhttp3.Dns;

import org.apache.http.client.HttpResponseException;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Base class for api requests. Holds the OkHttp clients and Retrofit builders shared by the api clients.
 */
public abstract class BaseApiClient extends ConditionalRequestGate {

    /**
     * Public array holding the one name retry_count; nothing in this class reads it.
     */
    public static final String[] ignoredParamNames = new String[]{"retry_count",};

    /**
     * Shared by all four Retrofit builders, so subclasses only supply relative paths unless their
     * service methods give full URLs.
     */
    private static final String baseUrl = ApiEndpoints.API_BASE_URL;
    /**
     * Stays null until setContext runs; until then buildCommonParams returns null and
     * handleResponse does nothing.
     */
    private static Context appContext;
    /**
     * Volatile so the double-checked locking in getCookieManager publishes a fully built instance
     * to other threads.
     */
    protected static volatile CookieManager cookieManager;
    /**
     * Sent as the youtube query parameter, 1 when true and 0 when false, by buildCommonParams.
     */
    private static boolean youtubeFlag = false;
    private static BaseApiClient.UrlBuilderProcessor urlBuilderProcessor;
    public static BaseApiClient.UrlBuilderHook urlBuilderHook;
    public static BaseApiClient.DnsResolver dnsResolver;
    /**
     * Holds the value passed to setEncodedParam after UrlUtils.sanitizeAscii; it is public and
     * static, so all clients share the last value set.
     */
    public static String encodedParam;

    protected JsonParser jsonParser;
    /**
     * Used by the default and parameter-only clients; the plain client keeps OkHttp's system DNS.
     */
    protected Dns dns;
    protected Interceptor retryInterceptor;
    protected Interceptor signInterceptor;
    protected Interceptor commonParamsInterceptor;
    protected Interceptor wifiParamsInterceptor;
    protected Interceptor userAgentInterceptor;
    protected Interceptor baseInterceptor;


    /**
     * Chain order is base, common params, http fallback, sign, so signing sees the final URL,
     * including after a downgrade to http.
     */
    protected OkHttpClient defaultClient;
    /**
     * Same setup as defaultClient but uses the GzipRequestInterceptor built with true and has no
     * signInterceptor, so its URLs go unsigned.
     */
    protected OkHttpClient wifiOnlyClient;
    /**
     * Has no custom DNS and no protocol list, so it uses OkHttp defaults; its only app
     * interceptors are baseInterceptor and userAgentInterceptor.
     */
    protected OkHttpClient plainClient;

    /**
     * Uses Gson's converter on defaultClient, while the other three builders use
     * JsonConverterFactory on their own clients.
     */
    protected Retrofit.Builder gsonRetrofitBuilder;
    protected Retrofit.Builder customRetrofitBuilder;
    protected Retrofit.Builder wifiRetrofitBuilder;
    protected Retrofit.Builder plainRetrofitBuilder;

    /**
     * Lazily creates the shared CookieManager with double-checked locking on the class. Any
     * exception is swallowed and leaves the field null, so the method can return null, and the
     * next call will try again.
     */
    public static CookieManager getCookieManager() {
        if (cookieManager == null) {
            synchronized (BaseApiClient.class) {
                if (cookieManager == null) {
                    try {
                        // On API 19 only, the first creation blocks the calling thread for 1.5
                        // seconds before asking for the instance.
                        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                            Thread.sleep(1500);
                        }

                        cookieManager = CookieManager.getInstance();
                    } catch (Exception ignored) {
                    }
                }
            }
        }

        return cookieManager;
    }

    /**
     * Returns the request body as bytes, or null when there is no body or writing it fails;
     * signInterceptor passes this array to the URL signer.
     */
    public byte[] readRequestBody(Request request) {
        try {
            // The copy shares the same body object, so writing it to the buffer reads that body;
            // one-shot bodies may not be readable a second time.
            Request copy = request.newBuilder().build();
            Buffer buffer = new Buffer();
            if (request.body() != null) {
                copy.body().writeTo(buffer);
                return buffer.readByteArray();
            } else {
                return null;
            }
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Picks HTTP/2, SPDY/3 and HTTP/1.1 only when the stored protocol policy is not 1, the device
     * is not API 19 and the http1-only setting is off. If any one of these fails, for example
     * policy 1 on API 23, the list is HTTP/1.1 alone. It is read once per client build, so later
     * setting changes take effect only for clients built afterward.
     */
    public static List<Protocol> getProtocols() {
        return NetModelPref.getInstance().httpProtocolPolicy.getValue().intValue() != 1 && Build.VERSION.SDK_INT != Build.VERSION_CODES.KITKAT && !SettingsManager.getInstance().getHttp1Only() ? Util.immutableList(new Protocol[]{Protocol.HTTP_2, Protocol.SPDY_3, Protocol.HTTP_1_1}) : Util.immutableList(new Protocol[]{Protocol.HTTP_1_1});
    }

    /**
     * Keeps the application context rather than the caller's, so a passed Activity is not held by
     * this static field.
     */
    public static void setContext(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * Exception that carries only the host name as its message.
     */
    public static class StaticDnsNotFound extends Exception {
        public StaticDnsNotFound(String host) {
            super(host);
        }
    }

    /**
     * Wraps a failure together with its URL; both execute methods catch it and rethrow the wrapped
     * exception, so callers never see the wrapper itself.
     */
    public static class CustomIOException extends IOException {
        private String mUrl;
        private Exception mOriginException;

        public CustomIOException(String url, Exception exception) {
            mUrl = url;
            mOriginException = exception;
        }

        public String getUrl() {
            return mUrl;
        }

        public Exception getOriginException() {
            return mOriginException;
        }
    }

    /**
     * Runs the value through UrlUtils.sanitizeAscii before storing it in the shared static field.
     */
    public static void setEncodedParam(String encodedParam) {
        BaseApiClient.encodedParam = UrlUtils.sanitizeAscii(encodedParam);
    }

    public static void setYoutubeFlag(boolean flag) {
        youtubeFlag = flag;
    }

    public static void setUrlBuilderProcessor(BaseApiClient.UrlBuilderProcessor processor) {
        urlBuilderProcessor = processor;
    }

    /**
     * Both are volatile because setters run on one thread while OkHttp interceptors read them on
     * network threads.
     */
    private static volatile String sUserAgent;
    private static volatile String sVideoUserAgent;

    /** The user agent the settings give; third-party requests send it instead of the web view's. */
    public static void setUserAgent(String userAgent) {
        sUserAgent = userAgent;
    }

    public static void setVideoUserAgent(String userAgent) {
        sVideoUserAgent = userAgent;
    }

    public static void setUrlBuilderHook(BaseApiClient.UrlBuilderHook hook) {
        urlBuilderHook = hook;
    }

    public static void setDnsResolver(BaseApiClient.DnsResolver resolver) {
        dnsResolver = resolver;
    }

    /**
     * Passes the builder to the installed processor and returns whatever it gives back; with a
     * null builder or no processor the input comes back unchanged.
     */
    public static HttpUrl.Builder applyUrlBuilderProcessor(HttpUrl.Builder urlBuilder) {
        if (urlBuilder == null) {
            return urlBuilder;
        } else {
            BaseApiClient.UrlBuilderProcessor processor = urlBuilderProcessor;
            return processor != null ? processor.process(urlBuilder) : urlBuilder;
        }
    }

    /**
     * Copies the URL into a StringBuilder, appends the common params through appendCommonParamsTo,
     * and returns the result as a String.
     */
    public static String appendCommonParams(String url) {

        StringBuilder urlBuilder = new StringBuilder(url);
        urlBuilder = appendCommonParamsTo(urlBuilder);
        return urlBuilder.toString();
    }

    /**
     * Adds the common params as one encoded query string, starting with ? when the indexOf check
     * finds no match and with & otherwise.
     */
    public static StringBuilder appendCommonParamsTo(StringBuilder urlBuilder) {
        if (urlBuilder.toString().indexOf(63) < 0) {
            urlBuilder.append("?");
        } else {
            urlBuilder.append("&");
        }

        urlBuilder.append(UrlUtils.buildQueryString(getCommonParams(), "UTF-8"));
        return urlBuilder;
    }

    /**
     * Appends each pair as key=value without URL-encoding either part, then trims the trailing &.
     * For example, "a/b" with {x:1, y:2} becomes "a/b?x=1&y=2&" and then "a/b?x=1&y=2". An empty
     * map leaves a bare trailing ? or &, and a null map returns the URL unchanged.
     */
    public static String appendParams(String url, Map<String, String> paramsMap) {
        if (paramsMap == null) {
            return url;
        }

        Set<String> keySet = paramsMap.keySet();
        StringBuilder sb = new StringBuilder(url);
        if (url.indexOf(63) < 0) {
            sb.append("?");
        } else {
            sb.append("&");
        }
        // Order follows the map's own iteration order; a null value is appended as the text
        // "null".
        for (String key : keySet) {
            sb.append(key).append("=").append(paramsMap.get(key)).append("&");
        }
        String paramsString = sb.toString();
        // Removes only the & left after the last pair; a trailing ? is kept.
        if (paramsString.endsWith("&")) {
            sb.deleteCharAt(sb.length() - 1);
        }

        return sb.toString();
    }

    /**
     * Uses the normal mode, which runs the hook, flushes the app log and detects the real network
     * type.
     */
    public static Map<String, String> getCommonParams() {
        return buildCommonParams(false);
    }

    /**
     * @param forwardSPipe when true, skips the hook and app log flush and reports the network as WIFI
     */
    public static Map<String, String> buildCommonParams(boolean forwardSPipe) {
        // A null map means setContext has not run; callers that iterate the result check for this.
        if (appContext == null) {
            return null;
        } else {
            // With forwardSPipe set, the hook and the flush are skipped, so this mode adds no side
            // effects beyond reading stored values.
            if (!forwardSPipe) {
                ApiInterceptorHooks.Hook apiInterceptorHook = ApiInterceptorHooks.getHook();

                if (apiInterceptorHook != null) {
                    apiInterceptorHook.onBuildCommonParams(appContext);
                }

                AppLogManager.flush();
            }

            // ConcurrentHashMap rejects null keys and values, so each put below either checks for
            // empty first or substitutes a value. The map also has no fixed order, so the query
            // parameter order can change between calls.
            Map<String, String> paramsMap = new ConcurrentHashMap();
            Map<String, String> idsMap = new ConcurrentHashMap();

            try {
                // The push process reads stored IDs from PushDataStore, and other processes get
                // them from the app log; on any exception the code falls back to the app log path.
                if (AppStateUtils.isPushProcess()) {
                    PushDataStore.loadSSIDs(appContext, idsMap);
                    if (Logger.debug()) {
                        Logger.d("PushService", "idmap = " + StringUtils.mapToString(idsMap));
                    }
                } else {
                    AppLogManager.fillAppLogParams(idsMap, forwardSPipe);
                }
            } catch (Exception e) {
                AppLogManager.fillAppLogParams(idsMap, forwardSPipe);
            }

            // The install_id from the ID map is sent under the shorter key iid.
            String installId = idsMap.get("install_id");
            if (!StringUtils.isEmpty(installId)) {
                paramsMap.put("iid", installId);
            }

            String deviceId = idsMap.get("device_id");
            if (!StringUtils.isEmpty(deviceId)) {
                paramsMap.put("device_id", deviceId);
            }

            String udid = idsMap.get("openudid");
            // Only in normal mode does a missing openudid trigger a lookup through
            // DeviceRegisterManager, which asks it for one.
            if (!forwardSPipe && StringUtils.isEmpty(udid)) {
                udid = DeviceRegisterManager.getInstance(BaseApplication.getInstance()).getOpenUdid(true);
            }

            if (!StringUtils.isEmpty(udid)) {
                paramsMap.put("openudid", udid);
            }

            String advertisingId = idsMap.get("gaid");
            if (!TextUtils.isEmpty(advertisingId)) {
                paramsMap.put("gaid", advertisingId);
            }

            String networkType;
            // Forward mode never queries connectivity and always reports WIFI.
            if (forwardSPipe) {
                networkType = "WIFI";
            } else {
                networkType = NetworkUtils.getNetworkAccessType(appContext);
            }

            if (!StringUtils.isEmpty(networkType)) {
                paramsMap.put("ac", networkType);
            }

            // The fp token is added only when fingerprinting is enabled and the token is
            // non-empty.
            if (NetworkConfig.getInstance().isFingerprintEnabled()) {
                String fp = AntifraudManager.getInstance().getToken();
                if (!TextUtils.isEmpty(fp)) {
                    paramsMap.put("fp", fp);
                }
            }

            // Resolution is height then width in pixels, so a 1080x1920 portrait screen gives
            // "1920*1080".
            DisplayMetrics dm = appContext.getResources().getDisplayMetrics();
            paramsMap.put("dpi", String.valueOf(dm.densityDpi));
            paramsMap.put("resolution", dm.heightPixels + "*" + dm.widthPixels);
            paramsMap.put("channel", "gp");
            paramsMap.put("aid", String.valueOf(1211));
            paramsMap.put("app_version", "8.3.0");
            paramsMap.put("device_platform", "android");
            paramsMap.put("device_type", Build.MODEL);
            paramsMap.put("brand", Build.MANUFACTURER);
            paramsMap.put("os", "android");
            paramsMap.put("version_code", "8.3.0");
            paramsMap.put("os_api", String.valueOf(Build.VERSION.SDK_INT));
            paramsMap.put("hevc_supported", "1");

            // Release strings longer than 10 characters are cut to their first 10. A null release
            // makes the ConcurrentHashMap put throw, and the catch then skips os_version.
            try {
                String release = Build.VERSION.RELEASE;
                if (release != null && release.length() > 10) {
                    release = release.substring(0, 10);
                }

                paramsMap.put("os_version", release);
            } catch (Exception ignored) {
            }

            // The uuid is left out when NetworkServiceHelper.isInvalidValue rejects it.
            String uuid = AppLog.getUuid(appContext);
            if (!NetworkServiceHelper.isInvalidValue(uuid)) {
                paramsMap.put("uuid", uuid);
            }

            // The offset is the zone's current offset in milliseconds divided by 1000, including
            // daylight saving. For example, UTC+8 gives 28800000 / 1000 = 28800, and UTC-5 gives
            // -18000.
            TimeZone timeZone = Calendar.getInstance().getTimeZone();
            if (timeZone != null) {
                paramsMap.put("tz_offset", String.valueOf(timeZone.getOffset(System.currentTimeMillis()) / 1000));
                paramsMap.put("tz_name", timeZone.getID());
            }

            String language = LocaleUtils.getDeviceLanguage(appContext);
            if (!StringUtils.isEmpty(language)) {
                paramsMap.put("sys_language", language);
            }

            String region = LocaleUtils.getDeviceCountry(appContext);
            if (!StringUtils.isEmpty(region)) {
                // The device values go under sys_language and sys_region, while the app's chosen
                // locale below fills language and region; both regions are lowercased.
                paramsMap.put("sys_region", region.toLowerCase());
            }

            // The app-selected locale, not the system one, supplies language and region; a null
            // locale would throw at getCountry.
            Locale locale = AppData.getInstance().getCurrentLocale();
            language = LocaleUtils.toLanguageCode(locale);
            if (!StringUtils.isEmpty(language)) {
                paramsMap.put("language", language);
            }

            String country = locale.getCountry();
            if (!StringUtils.isEmpty(country)) {
                paramsMap.put("region", country.toLowerCase());
            }

            // sim_region is always present, set to an empty string when there is no SIM country,
            // because the map cannot hold null.
            String radio = LocaleUtils.getSimCountry(appContext);
            if (radio == null) {
                radio = "";
            }

            paramsMap.put("sim_region", radio);
            radio = NetworkServiceHelper.getNetworkSubtypeName(appContext);
            if (!StringUtils.isEmpty(radio)) {
                paramsMap.put("radio", radio);
            }

            // Reflects the last value passed to setYoutubeFlag.
            paramsMap.put("youtube", youtubeFlag ? "1" : "0");
            AppSettings appSettings = AppSettings.getInstance();
            paramsMap.put("original_channel", appSettings.getOriginalChannel());
            // This second put replaces the version_code value set earlier in the method, so the
            // map ends up holding 830.
            paramsMap.put("version_code", String.valueOf(830));
            paramsMap.put("device_brand", Build.BRAND);
            paramsMap.put("update_version_code", String.valueOf(8300));
            paramsMap.put("manifest_version_code", String.valueOf(830));
            // ab_version is sent only when the app log settings hold a non-empty value.
            String abVersion = AppLogSettings.getInstance().appLogAbVersion.getValue();
            if (!TextUtils.isEmpty(abVersion)) {
                paramsMap.put("ab_version", abVersion);
            }

            // The map is newly built on each call, so callers may change it freely.
            return paramsMap;
        }
    }

    /**
     * Records one API sample and monitor events for a finished response; it does nothing for an
     * empty URL, a null response or before setContext.
     */
    public static void handleResponse(String url, okhttp3.Response response, long requestTime, boolean finish, ApiResult result) {
        if (!StringUtils.isEmpty(url) && response != null && appContext != null) {
            boolean success = response.isSuccessful();

            // Failed responses carry an HttpResponseException built from the status code and
            // message, while successful ones carry null.
            ApiRequestRecord record = new ApiRequestRecord("API", url, success, result);
            try {
                record.responseBody = readResponseBody(response);
            } catch (IOException e) {
                Logger.d("RequestContext", "", e);
            }

            record.latency = requestTime;
            record.responseCode = response.code();
            // The failure holds only the code and reason phrase; the body is stored separately in
            // responseBody.
            record.failure = success ? null : new HttpResponseException(response.code(), response.message());
            ApiSampleReporter.getInstance().reportSample(appContext, record);
            MonitorReporter.reportEventDetail(requestTime, System.currentTimeMillis(), url, "", null, response.code(), null);
            // The detailed log is sent only for non-2xx responses, on top of the event detail sent
            // for every response.
            if (!success) {
                MonitorReporter.reportDetailedLog(requestTime, System.currentTimeMillis(), url, "", null, response.code(), null);
            }

            Logger.d("ApiClient", "handleResponseData, success-->" + success + "url-->" + url);
        }
    }

    /**
     * Loads the whole body into memory and decodes it as UTF-8 whatever the Content-Type says; a
     * null body throws NullPointerException.
     */
    public static String readResponseBody(okhttp3.Response response) throws IOException {
        // Reads a copy of the buffered body so the response can still be consumed
        BufferedSource source = response.body().source();
        // Asking for Long.MAX_VALUE bytes makes the source buffer the entire body before the clone
        // is read.
        source.request(Long.MAX_VALUE);
        return source.buffer().clone().readString(Charset.forName("UTF-8"));
    }

    /**
     * Builds all interceptors first, then the clients that use them, then the Retrofit builders on
     * top of the clients; that order is required because each step uses fields set by the one
     * before.
     */
    public BaseApiClient() {
        this.jsonParser = new JsonParser();
        this.dns = new StaticDnsResolver();
        // Retries a failed request once, with only the scheme changed to http, when NetworkConfig
        // allows it for that host; otherwise it rethrows the original IOException.
        this.retryInterceptor = new Interceptor() {
            @Override
            public okhttp3.Response intercept(Interceptor.Chain chain) throws IOException {
                try {
                    return chain.proceed(chain.request());
                } catch (IOException e) {
                    // Retries the request over plain http when the host allows it
                    if (!NetworkConfig.shouldRetryWithHttp(chain.request().url().host(), chain.request().isHttps())) {
                        throw e;
                    } else {
                        Request.Builder requestBuilder = chain.request().newBuilder();
                        HttpUrl newUrl = chain.request().url().newBuilder().scheme("http").build();
                        Request req = requestBuilder.url(newUrl).build();
                        // Relies on the request tag being an ApiResult; it records the http URL
                        // and the original exception so the fallback shows up in the result.
                        ApiResult apiResult = (ApiResult) req.tag();
                        apiResult.body = newUrl.toString();
                        apiResult.success = true;
                        apiResult.exception = e;
                        Logger.d("RequestContext", "http retry: " + req.hashCode() + " " + req.tag() + " " + req.url().toString() + " " + apiResult.body);
                        return chain.proceed(req);
                    }
                }
            }
        };

        // Optionally rewrites the query, then always passes the URL and body bytes to the
        // anti-spam signer and sends the request with the signed URL.
        this.signInterceptor = new Interceptor() {
            @Override
            public okhttp3.Response intercept(Interceptor.Chain chain) throws IOException {
                Request request = chain.request();
                Request.Builder requestBuilder = null;
                String oldUrl = request.url().toString();
                String newUrl = request.url().toString();
                // Only URLs that AntifraudManager marks as protected get their query values
                // re-encoded, and any exception from rewriteQuery keeps the original URL.
                if (AntifraudManager.isProtectedUrl(oldUrl)) {
                    try {
                        newUrl = rewriteQuery(newUrl);
                    } catch (Exception e) {
                        newUrl = request.url().toString();
                    }
                }
                // Because this runs after the common params and the http fallback in the chain,
                // the signer sees the final URL.
                newUrl = AntiSpamManager.getInstance(BaseApplication.getInstance()).signUrl(newUrl, false, BaseApplication.getInstance(), 0, new Object[]{readRequestBody(request)});
                requestBuilder = request.newBuilder();
                requestBuilder.url(newUrl);
                request = requestBuilder.build();
                return chain.proceed(request);
            }
        };
        this.commonParamsInterceptor = new GzipRequestInterceptor(false);
        this.wifiParamsInterceptor = new GzipRequestInterceptor(true);
        // Used only by the plain client: it adds a User-Agent and marks the ApiResult tag as
        // third-party.
        this.userAgentInterceptor = new Interceptor() {
            @Override
            public okhttp3.Response intercept(Interceptor.Chain chain) throws IOException {
                Request request = chain.request();
                Request.Builder requestBuilder = request.newBuilder();
                // Prefers the user agent from setUserAgent and falls back to the web view's
                // default one.
                String userAgent = sUserAgent != null ? sUserAgent : WebViewHelper.getUserAgent(BaseApiClient.appContext, (WebView) null);
                if (!StringUtils.isEmpty(userAgent)) {
                    // addHeader appends rather than replaces, so a User-Agent already set on the
                    // request stays as well.
                    requestBuilder.addHeader("User-Agent", userAgent);
                }

                // Like the retry path, this assumes every request sent through this client carries
                // an ApiResult tag.
                ApiResult apiResult = (ApiResult) request.tag();
                apiResult.thirdParty = true;
                apiResult.body = request.url().toString();
                return chain.proceed(requestBuilder.build());
            }
        };

        // Listed first in every client, so it wraps all later interceptors and sees their results
        // and exceptions.
        this.baseInterceptor = new RetryInterceptor();
        // All clients use 20 s connect, read and write timeouts and a pool of up to 15 idle
        // connections kept for 5 minutes.
        this.defaultClient = (new OkHttpClient.Builder()).addInterceptor(this.baseInterceptor).addInterceptor(this.commonParamsInterceptor).addInterceptor(this.retryInterceptor).addInterceptor(this.signInterceptor).protocols(getProtocols()).connectTimeout(20000L, TimeUnit.MILLISECONDS).readTimeout(20000L, TimeUnit.MILLISECONDS).writeTimeout(20000L, TimeUnit.MILLISECONDS).connectionPool(new ConnectionPool(15, 5L, TimeUnit.MINUTES)).dns(this.dns).build();
        // Uses the custom DNS and protocol list, but each client has its own connection pool, so
        // connections are not shared between clients.
        this.wifiOnlyClient = (new OkHttpClient.Builder()).addInterceptor(this.baseInterceptor).addInterceptor(this.wifiParamsInterceptor).addInterceptor(this.retryInterceptor).protocols(getProtocols()).connectTimeout(20000L, TimeUnit.MILLISECONDS).readTimeout(20000L, TimeUnit.MILLISECONDS).writeTimeout(20000L, TimeUnit.MILLISECONDS).connectionPool(new ConnectionPool(15, 5L, TimeUnit.MINUTES)).dns(this.dns).build();
        // Lacks the custom DNS, protocol list, common params and signing, so it suits requests
        // that need none of these.
        this.plainClient = (new OkHttpClient.Builder()).addInterceptor(this.baseInterceptor).addInterceptor(this.userAgentInterceptor).connectTimeout(20000L, TimeUnit.MILLISECONDS).readTimeout(20000L, TimeUnit.MILLISECONDS).writeTimeout(20000L, TimeUnit.MILLISECONDS).connectionPool(new ConnectionPool(15, 5L, TimeUnit.MINUTES)).build();
        // The Retrofit builders stay unbuilt, so subclasses can change them before calling
        // build().
        this.gsonRetrofitBuilder = (new Retrofit.Builder()).baseUrl(baseUrl).addConverterFactory(GsonConverterFactory.create()).client(this.defaultClient);
        this.customRetrofitBuilder = (new Retrofit.Builder()).baseUrl(baseUrl).addConverterFactory(new JsonConverterFactory()).client(this.defaultClient);
        this.wifiRetrofitBuilder = (new Retrofit.Builder()).baseUrl(baseUrl).addConverterFactory(new JsonConverterFactory()).client(this.wifiOnlyClient);
        this.plainRetrofitBuilder = (new Retrofit.Builder()).baseUrl(baseUrl).addConverterFactory(new JsonConverterFactory()).client(this.plainClient);
    }

    /**
     * Same as executeCallSyncCookies with finishSync false, so the app log is flushed before the
     * call runs.
     */
    protected <T> T executeCall(Call<T> call, List<Headers> responseHeaders) throws Exception {
        return executeCallSyncCookies(call, responseHeaders, false);
    }

    /**
     * Runs the call synchronously on the calling thread and returns the parsed body. It throws
     * CustomNetworkUnavailableException before sending anything when there is no network, and
     * throws HttpResponseException for any non-2xx status.
     */
    protected <T> T executeCallSyncCookies(Call<T> call, List<Headers> responseHeaders, boolean finishSync) throws Exception {
        try {
            if (!NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())) {
                throw new CustomNetworkUnavailableException("Network Unavailable");
            } else {
                // finishSync true skips the app log flush before the call.
                if (!finishSync) {
                    AppLogManager.flush();
                }

                Response<T> response = call.execute();
                ResponseMonitor.getInstance().onResponse(response);
                if (responseHeaders != null) {
                    // Each call adds one rebuilt copy of the response headers to the caller's
                    // list, so reusing a list across calls collects several entries.
                    responseHeaders.add(response.headers().newBuilder().build());
                }

                return parseResponse(call, response);
            }
        } catch (CustomIOException e) {
            // Unwraps the wrapper so callers get the underlying exception; all other exceptions
            // are logged and rethrown unchanged.
            throw e.getOriginException();
        } catch (Exception e) {
            Logger.d("RequestContext", "", e);
            throw e;
        }
    }

    /**
     * Same flow as executeCallSyncCookies with the flush always done, and it also copies every
     * response header into headerMap.
     */
    protected <T> T executeCallCollectHeaders(Call<T> call, List<Headers> responseHeaders, Map<String, String> headerMap) throws Exception {
        try {
            if (!NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())) {
                throw new CustomNetworkUnavailableException("Network Unavailable");
            } else {
                AppLogManager.flush();
                Response<T> response = call.execute();
                ResponseMonitor.getInstance().onResponse(response);
                if (responseHeaders != null) {
                    responseHeaders.add(response.headers().newBuilder().build());
                }

                if (headerMap != null) {
                    Headers headers = response.headers();
                    if (headers != null) {
                        // headers.get returns the last value for a name, so repeated headers such
                        // as Set-Cookie keep only one entry in the map.
                        Iterator iterator = headers.names().iterator();

                        while (iterator.hasNext()) {
                            String name = (String) iterator.next();
                            headerMap.put(name, headers.get(name));
                        }
                    }
                }

                return parseResponse(call, response);
            }
        } catch (CustomIOException e) {
            throw e.getOriginException();
        } catch (Exception e) {
            Logger.d("RequestContext", "", e);
            throw e;
        }
    }

    /**
     * Returns the body for 2xx responses. Otherwise it builds an HttpResponseException whose
     * message holds the URL, the status code, the headers as JSON indented by 2 spaces, and the
     * reason phrase, one per line.
     */
    private <T> T parseResponse(Call<T> call, Response<T> response) throws JSONException, HttpResponseException {
        if (response.isSuccessful()) {
            return response.body();
        } else {
            JSONObject jsonObject = new JSONObject();
            Headers headers = response.headers();
            if (headers != null) {
                Iterator iterator = headers.names().iterator();

                while (iterator.hasNext()) {
                    String name = (String) iterator.next();
                    jsonObject.put(name, headers.get(name));
                }
            }

            HttpResponseException exception = new HttpResponseException(response.code(), call.request().url() + "\n" + response.code() + "\n" + jsonObject.toString(2) + "\n" + response.message());
            throw exception;
        }
    }

    /**
     * Throws when the text is not valid JSON or its top-level value is not an object.
     */
    public JsonObject parseJsonObject(String result) {
        return this.jsonParser.parse(result).getAsJsonObject();
    }

    /**
     * Converts the object to a JSON tree with the shared Gson instance; this fails unless it
     * serializes as a JSON object.
     */
    public JsonObject toJsonObject(Object data) {
        return GsonHolder.getGson().toJsonTree(data).getAsJsonObject();
    }

    /**
     * Returns the URL's query pairs in order, or an empty map for an empty URL. A parse
     * IOException is reported to CrashReporter and the map is still returned.
     */
    private static Map<String, String> parseParams(String url) {
        LinkedHashMap params = new LinkedHashMap();
        if (TextUtils.isEmpty(url)) {
            return params;
        } else {
            try {
                UrlUtils.parseUrl(url, params);
            } catch (IOException e) {
                CrashReporter.logException(e);
            }

            return params;
        }
    }

    /**
     * Adds params in normal mode, which runs the hook and flush and reads the real network type.
     */
    public static void addCommonParams(HttpUrl.Builder builder, String url) {
        addCommonParamsForMode(builder, url, false);
    }

    /**
     * Adds the common params to the builder; params already in the url are only replaced when their value is empty.
     */
    public static void addCommonParamsForMode(HttpUrl.Builder builder, String url, boolean forwardSpipe) {
        // With a null builder or empty URL this does nothing; the url argument is only read to
        // find params the builder already holds.
        if (builder != null && !TextUtils.isEmpty(url)) {
            Map<String, String> commonPrams = buildCommonParams(forwardSpipe);
            Map<String, String> currentParams = parseParams(url);
            if (commonPrams != null) {
                Iterator iterator = commonPrams.entrySet().iterator();

                while (iterator.hasNext()) {
                    Map.Entry entry = (Map.Entry) iterator.next();
                    String key = (String) entry.getKey();
                    String value = (String) entry.getValue();
                    if (!StringUtils.isEmpty(key)) {
                        // A param already in the URL is kept unless its value is empty and the
                        // common value is not. For example, iid= is replaced with iid=123, iid=5
                        // stays, and a missing iid is added.
                        if (currentParams != null && currentParams.containsKey(key)) {
                            if (TextUtils.isEmpty(currentParams.get(key)) && !TextUtils.isEmpty(value)) {
                                builder.removeAllQueryParameters(key);
                                builder.addQueryParameter(key, value);
                            }
                        } else {
                            // addQueryParameter encodes the value, unlike the raw appendParams
                            // helper.
                            builder.addQueryParameter(key, value);
                        }
                    }
                }

            }
        } else {
            return;
        }
    }

    /**
     * Rebuilds the url with every query value encoded.
     */
    private String rewriteQuery(String url) {
        // Expects a query; with no match, queryPos is -1 and substring throws, which
        // signInterceptor catches before keeping the original URL.
        int queryPos = url.indexOf(63);
        // Everything before the first match, including scheme, host and path, is kept as is.
        String oldHost = url.substring(0, queryPos);
        String query = url.substring(queryPos + 1);
        StringBuilder queries = new StringBuilder();
        String[] queryList = query.split("&");

        for (int i = 0; i < queryList.length; ++i) {
            // The split limit of 2 keeps any further = inside the value, and a pair with no =
            // becomes key= with an empty value.
            String[] queryPair = queryList[i].split("=", 2);
            queries.append(queryPair[0]).append("=");
            if (queryPair.length == 2) {
                // Decoding then encoding makes the value consistently encoded. For example, a%20b
                // and a b both become a%20b, while keys are left untouched.
                queries.append(Uri.encode(Uri.decode(queryPair[1])));
            }

            if (i != queryList.length - 1) {
                queries.append("&");
            }
        }

        return oldHost + "?" + queries.toString();
    }

    /**
     * Installed with setUrlBuilderProcessor and applied by applyUrlBuilderProcessor, which uses
     * the builder it returns.
     */
    public interface UrlBuilderProcessor {
        HttpUrl.Builder process(HttpUrl.Builder builder);
    }

    /**
     * Stored in the public urlBuilderHook field by setUrlBuilderHook.
     */
    public interface UrlBuilderHook {
        HttpUrl.Builder process(HttpUrl.Builder builder);
    }

    /**
     * Stored in the public dnsResolver field by setDnsResolver; it maps a host name to its
     * addresses.
     */
    public interface DnsResolver {
        List<InetAddress> lookup(String host);
    }
}
