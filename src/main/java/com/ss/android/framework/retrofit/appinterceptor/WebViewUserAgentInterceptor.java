/*
 * Prepares requests coming from web content: after the parent's preparation it adds the WebView's
 * own User-Agent and tags the request as third-party. Responses go through the parent's handling
 * and then a ResponseLogInterceptor built with true, which records nothing for them.
 */
package com.ss.android.framework.retrofit.appinterceptor;

import android.text.TextUtils;

import com.bytedance.common.utility.Logger;
import com.bytedance.retrofit2.Response;
import com.bytedance.retrofit2.client.Header;
import com.bytedance.retrofit2.client.Request;
import com.bytedance.ttnet_wrapper.util.RequestBodyUtils;
import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.application.app.core.WebViewHelper;
import com.ss.android.framework.retrofit.ThirdPartyRequestInfo;
import com.ss.android.utils.app.AsciiUtils;
import com.ss.android.utils.kit.string.StringUtils;

import java.util.List;

/**
 * 针对webview请求拦截，加上webview user-agent
 */
public class WebViewUserAgentInterceptor extends com.bytedance.ttnet_wrapper.apiclient.interceptor.UserAgentInterceptor {
    public final static String TAG = "d";

    protected ResponseLogInterceptor responseLogger;

    /**
     * Acts only as a gate: addWebViewUserAgent checks that it is non-empty but sends the string
     * from WebViewHelper instead.
     */
    private static String userAgent;

    public WebViewUserAgentInterceptor() {
        responseLogger = new ResponseLogInterceptor(true);
    }

    @Override
    public Request prepareRequest(Request request) {
        final Request webViewRequest = addWebViewUserAgent(super.prepareRequest(request));
        Logger.debug(TAG, "intercept: " + webViewRequest.getUrl());
        ThirdPartyRequestInfo info = new ThirdPartyRequestInfo();
        info.thirdParty = true;
        webViewRequest.setExtraInfo(info);
        return webViewRequest;
    }

    @Override
    public void onResponse(Request request, Response response) throws Exception {
        super.onResponse(request, response);
        responseLogger.logResponse(request, response);
    }

    public static void setUserAgent(String userAgent) {
        WebViewUserAgentInterceptor.userAgent = AsciiUtils.sanitizeAscii(userAgent);
    }

    protected Request addWebViewUserAgent(Request request) {
        if (!TextUtils.isEmpty(userAgent) && !hasUserAgent(request)) {
            List<Header> headers = RequestBodyUtils.extractHeaders(request);
            String ua = AsciiUtils.sanitizeAscii(WebViewHelper.getUserAgent(BaseApplication.getInstance(), null));
            // If the WebView string is empty, no User-Agent is added, yet the request is still
            // rebuilt below from the extracted headers.
            if (!StringUtils.isEmpty(ua)) {
                headers.add(new Header("User-Agent", ua));
            }
            request = request.newBuilder().headers(headers).build();
        }
        return request;
    }
}
