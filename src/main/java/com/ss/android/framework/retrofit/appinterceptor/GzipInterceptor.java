/*
 * Gzip-compresses request bodies once the parent interceptor has prepared the request.
 * prepareRequest runs the parent's preparation first, then passes the result to shouldGzip and
 * enableGzip. A body is compressed only if it exists, the gzip preference is not disabled, the URL
 * passes the web-URL check and no Content-Encoding header is present.
 */
package com.ss.android.framework.retrofit.appinterceptor;

import android.text.TextUtils;

import com.bytedance.retrofit2.mime.TypedOutput;
import com.bytedance.retrofit2.client.Header;
import com.bytedance.retrofit2.client.Request;
import com.bytedance.ttnet_wrapper.util.RequestBodyUtils;
import com.ss.android.application.app.notify.util.NotifyUtils;
import com.ss.android.framework.retrofit.NetModelPref;
import com.ss.android.framework.retrofit.util.UrlUtils;

import java.util.List;

/**
 * Gzips the bodies of API requests which are not encoded yet.
 */
public class GzipInterceptor extends com.bytedance.ttnet_wrapper.apiclient.interceptor.UserAgentInterceptor {

    @Override
    protected Request prepareRequest(Request request) {
        // The decision and the rewrite both use the parent's output, so a Content-Encoding header
        // the parent may set also counts.
        final Request userAgentRequest = super.prepareRequest(request);
        return enableGzip(userAgentRequest, shouldGzip(userAgentRequest));
    }

    protected boolean shouldGzip(final Request request) {
        if (request.getBody() == null) {
            return false;
        }
        //feature disabled;
        if (NetModelPref.getInstance().ttnetDisableGzip.getValue()) {
            return false;
        }
        if (!UrlUtils.isValidWebUrl(request.getUrl())) {
            return false;
        }
        // If a body already has any encoding, it is left as is so it is not encoded twice.
        return !hasHeader(request, "Content-Encoding");
    }

    protected Request enableGzip(final Request request, boolean enableGzip) {
        NotifyUtils.logDebug("GzipInterceptor", "enableGzip" + enableGzip + "; request api = " + request.getUrl());
        if (!enableGzip) {
            return request;
        }
        // This check is repeated here, so a subclass or caller that passes true directly still
        // cannot double-encode the body.
        if (hasHeader(request, "Content-Encoding")) {
            return request;
        }
        // The header list is taken before rebuilding, and the gzip header is appended to it.
        // builder.headers then sets the whole list at once.
        List<Header> headers = RequestBodyUtils.extractHeaders(request);
        final TypedOutput body = request.getBody();
        if (body == null) {
            return request;
        }
        Request.Builder builder = request.newBuilder();
        // Only the body is replaced, and the HTTP method is kept.
        builder.method(request.getMethod(), RequestBodyUtils.gzipCompress(body));
        headers.add(new Header("Content-Encoding", "gzip"));
        builder.headers(headers);
        Request result = builder.build();
        NotifyUtils.logWarning("GzipInterceptor", "Gziped ; request api = " + result.getUrl());
        return result;
    }

    protected boolean hasHeader(final Request request, String header) {
        // A null or empty name returns false without querying the request.
        if (TextUtils.isEmpty(header)) {
            return false;
        }
        return request.getHeader(header) != null;
    }
}
