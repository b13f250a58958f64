package com.ss.android.framework.retrofit.interceptor;

import com.ss.android.framework.retrofit.ApiResult;
import com.ss.android.framework.retrofit.BaseApiClient;
import com.ss.android.framework.retrofit.util.UrlUtils;
import com.ss.android.framework.setting.SettingsManager;
import com.ss.android.framework.statistic.StatisticFlags;
import com.ss.android.utils.kit.string.StringUtils;
import okio.Buffer;
import okio.BufferedSink;
import okio.GzipSink;
import okio.Okio;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * OkHttp interceptor which rewrites the request url, adds headers and cookies and gzips request bodies.
 */
public class GzipRequestInterceptor implements Interceptor {
    private boolean syncCookies;

    public GzipRequestInterceptor(boolean synCookies) {
        this.syncCookies = synCookies;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws BaseApiClient.CustomIOException {
        String url = "";
        try {
            Request originalRequest = chain.request();

            // Add gzip encoding if the request has a body and "Content-Encoding" header not set
            boolean gzip = !(originalRequest.body() == null) && originalRequest.header("Content-Encoding") == null &&
                    UrlUtils.isValidWebUrl(originalRequest.url().toString());

            HttpUrl.Builder originalUrlBuilder = originalRequest.url().newBuilder();

            // Remove ignored common parameters
            for (String ignoredParamName : BaseApiClient.ignoredParamNames) {
                // Strips listed parameters before the common parameters are added.
                originalUrlBuilder.removeAllQueryParameters(ignoredParamName);
            }

            // Convert https to http if flavor is google play
            if (StatisticFlags.isGpFlavor() && SettingsManager.getInstance().getUseHttp()
                    && originalRequest.url().isHttps()) {
                originalUrlBuilder.scheme("http");
            }

            // Give a last chance for processing url builder from outside
            if (BaseApiClient.urlBuilderHook != null) {
                originalUrlBuilder = BaseApiClient.urlBuilderHook.process(originalUrlBuilder);
            }

            // Add common params
            BaseApiClient.addCommonParamsForMode(originalUrlBuilder, originalRequest.url().toString(), syncCookies);

            // Apply the url builder processor
            HttpUrl.Builder urlBuilder = BaseApiClient.applyUrlBuilderProcessor(originalUrlBuilder);

            // Rebuild request based on the processed args and our url builder
            Request.Builder requestBuilder = originalRequest.newBuilder();
            requestBuilder.url(urlBuilder.build());

            // Add special header
            if (!StringUtils.isEmpty(BaseApiClient.encodedParam)) {
                // addHeader appends, so any User-Agent already on the request is kept as well.
                requestBuilder.addHeader("User-Agent", BaseApiClient.encodedParam);
            }

            // Create cookie
            String cookie = "";
            // Cookies are only attached here when syncCookies is false.
            if (!syncCookies && BaseApiClient.getCookieManager() != null) {
                cookie = BaseApiClient.getCookieManager().getCookie(urlBuilder.build().toString());
            }
            // Add cookies
            if (!StringUtils.isEmpty(cookie)) {
                requestBuilder.header("Cookie", cookie);
            }

            // Start timer
            long startTime = System.currentTimeMillis();

            // Build request
            Request request;
            if (gzip) {
                request = requestBuilder
                        .header("Content-Encoding", "gzip")
                        .method(originalRequest.method(), bufferBody(gzipBody(originalRequest.body()))).build();
            } else {
                request = requestBuilder.build();
            }
            url = request.url().toString();
            ((ApiResult) request.tag()).body = url;

            // Send it
            Response response = chain.proceed(request);

            // The same processed URL used to read cookies, so cookies are stored and read under
            // one key.
            String urlForCookie = urlBuilder.build().toString();
            // Set cookies
            if (BaseApiClient.getCookieManager() != null) {
                for (String permanant : response.headers("Set-Cookie")) {
                    BaseApiClient.getCookieManager().setCookie(urlForCookie, permanant);
                }
            }

            return response;
        } catch (IOException e) {
            throw new BaseApiClient.CustomIOException(url, e);
        }
    }

    /**
     * Wrapper method for making a copy of existing body.
     *
     * @param body body to copy
     * @return copied body
     * @throws IOException if body write fails
     */
    protected RequestBody bufferBody(final RequestBody body)
            throws IOException {
        // The whole body is written into memory once; each later write sends the same snapshot.
        Buffer b = new Buffer();
        body.writeTo(b);
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return body.contentType();
            }

            @Override
            public long contentLength() {
                return b.size();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                sink.write(b.snapshot());
            }
        };
    }

    /**
     * Wrapper method for zipping existing body and making a copy.
     *
     * @param body the body to zip
     * @return gzipped copy
     */
    protected RequestBody gzipBody(final RequestBody body) {
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return body.contentType();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                // Closing the gzip sink writes the gzip trailer; without it the body would be
                // truncated.
                BufferedSink gzipSink = Okio.buffer(new GzipSink(sink));
                body.writeTo(gzipSink);
                gzipSink.close();
            }

            @Override
            public long contentLength() {
                // -1 marks the length as unknown, since the compressed size is not known until the
                // body is written.
                return -1;
            }
        };
    }
}
