/*
 * Prepares app API requests by applying the parent's preparation, adding a User-Agent header,
 * tagging them as first-party and, when settings ask for it, switching the URL to plain HTTP, in
 * that order. After a response it runs the parent's handling, stores Set-Cookie headers, passes
 * string payloads to a ServerCommandHandler, and hands the pair to a ResponseLogInterceptor built
 * with false, so every response takes the failure-reporting path.
 */
package com.ss.android.framework.retrofit.appinterceptor;

import android.text.TextUtils;

import com.bytedance.common.utility.Logger;
import com.bytedance.retrofit2.Response;
import com.bytedance.retrofit2.client.Header;
import com.bytedance.retrofit2.client.Request;
import com.bytedance.ttnet_wrapper.util.RequestBodyUtils;
import com.ss.android.application.app.core.ServerCommandHandler;
import com.ss.android.framework.retrofit.BaseApiClient;
import com.ss.android.framework.retrofit.ThirdPartyRequestInfo;
import com.ss.android.framework.setting.SettingsManager;
import com.ss.android.utils.app.AsciiUtils;

import java.util.List;

public class UserAgentInterceptor extends com.bytedance.ttnet_wrapper.apiclient.interceptor.UserAgentInterceptor {
    public static final String TAG = "c";

    /**
     * Static, so one value set through setUserAgent applies to every instance; while it is null or
     * empty no header is added.
     */
    private static String userAgent;

    protected ResponseLogInterceptor responseLogger;
    protected ServerCommandHandler resultRecorder;

    public UserAgentInterceptor() {
        responseLogger = new ResponseLogInterceptor(false);
        resultRecorder = new ServerCommandHandler();
    }

    @Override
    public Request prepareRequest(Request request) {
        // toHttp runs last, so it rewrites the URL of a request that already carries the header
        // and extra info.
        return toHttp(configure(addUserAgent(super.prepareRequest(request))));
    }

    private Request toHttp(Request request) {
        if (!SettingsManager.getInstance().getUseHttp()) {
            return request;
        }
        String url = request.getUrl();
        url = url.replace("https", "http");
        return request.newBuilder().url(url).build();
    }

    private Request configure(Request request) {
        ThirdPartyRequestInfo info = new ThirdPartyRequestInfo();
        info.thirdParty = false;
        // Marks the request first-party; WebViewUserAgentInterceptor sets the same field to true.
        request.setExtraInfo(info);
        return request;
    }

    @Override
    public void onResponse(Request request, Response response) throws Exception {
        super.onResponse(request, response);
        saveCookies(request, response);
        recordResult(response);
        responseLogger.logResponse(request, response);
    }

    protected void saveCookies(Request request, Response response) {
        if (BaseApiClient.getCookieManager() == null) {
            return;
        }
        final List<Header> headers = response.headers();
        // Each Set-Cookie header is passed on separately against the request URL, so a response
        // with two such headers makes two setCookie calls.
        for (Header header : headers) {
            if ("Set-Cookie".equalsIgnoreCase(header.getName())) {
              Logger
                      .debug(TAG, "saveCookie: " + request.getUrl());
                BaseApiClient.getCookieManager().setCookie(request.getUrl(), header.getValue());
            }
        }
    }

    protected Request addUserAgent(Request request) {
        // A User-Agent already on the request, as judged by hasUserAgent, is kept and not
        // duplicated.
        if (!TextUtils.isEmpty(userAgent) && !hasUserAgent(request)) {
            List<Header> headers = RequestBodyUtils.extractHeaders(request);
            headers.add(new Header("User-Agent", userAgent));
            request = request.newBuilder().headers(headers).build();
          Logger
                  .debug(TAG, "addUserAgent: " + userAgent);
        }
        return request;
    }

    protected void recordResult(final Response response) {
        if (response.body() instanceof String) {
            resultRecorder.handlePayload(response.body().toString());
        }
    }

    public static void setUserAgent(String ua) {
        userAgent = AsciiUtils.sanitizeAscii(ua);
      Logger
              .debug(TAG, "setUserAgent: " + userAgent);
    }
}
