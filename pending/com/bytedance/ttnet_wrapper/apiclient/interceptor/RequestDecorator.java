package com.bytedance.ttnet_wrapper.apiclient.interceptor;

import com.bytedance.retrofit2.a.c;
import com.bytedance.retrofit2.c.a_2;
import com.bytedance.retrofit2.t;
import com.bytedance.ttnet_wrapper.util.RequestBodyUtils;

/**
 * Decorate the request by overriding methods
 */
public class RequestDecorator implements a_2 {

    @Override
    public t a(a_2.a_3 activationChain) throws Exception {
        // The request is rewritten before it is forwarded, so later interceptors see only the
        // decorated request.
        return activationChain.a(decorateRequest(activationChain.a()));
    }

    protected c decorateRequest(c request) {
        // Rebuilds the request with only its URL replaced through rewriteUrl; a null request is
        // passed on as it is.
        return null != request ? request.i().a(RequestBodyUtils.rewriteUrl(request.b())).a() : request;
    }
}
