/*
 * Rewrites the URL of each request through RequestBodyUtils.rewriteUrl before passing it down the
 * interceptor chain.
 */
package com.bytedance.ttnet_wrapper.apiclient.interceptor;

import com.bytedance.retrofit2.Response;
import com.bytedance.retrofit2.client.Request;
import com.bytedance.retrofit2.intercept.Interceptor;
import com.bytedance.ttnet_wrapper.util.RequestBodyUtils;

/**
 * Decorate the request by overriding methods
 */
public class RequestDecorator implements Interceptor {

    @Override
    public Response intercept(Interceptor.Chain activationChain) throws Exception {
        return activationChain.proceed(decorateRequest(activationChain.request()));
    }

    /**
     * A null request is passed on unchanged. Otherwise the request is rebuilt through newBuilder
     * with only the URL set. Subclasses can override this step.
     */
    protected Request decorateRequest(Request request) {
        return null != request ? request.newBuilder().url(RequestBodyUtils.rewriteUrl(request.getUrl())).build() : request;
    }
}
