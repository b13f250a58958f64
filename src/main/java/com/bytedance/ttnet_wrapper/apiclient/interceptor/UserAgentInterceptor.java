/*
 * Passes each request through the chain, with two hooks that do nothing by default. prepareRequest
 * can replace the request before it is sent, and onResponse sees the result afterwards.
 */
package com.bytedance.ttnet_wrapper.apiclient.interceptor;

import com.bytedance.retrofit2.Response;
import com.bytedance.retrofit2.client.Header;
import com.bytedance.retrofit2.client.Request;
import com.bytedance.retrofit2.intercept.Interceptor;

import java.util.List;

/**
 * Passes each request through, letting subclasses adjust the request and observe the response
 */
public class UserAgentInterceptor implements Interceptor {

    @Override
    public Response intercept(Interceptor.Chain activationChain) throws Exception {

        Request request = activationChain.request();

        // onResponse receives the request returned by prepareRequest, not the original one. An
        // exception thrown in onResponse is raised after the call has already completed.
        request = prepareRequest(request);
        Response response = activationChain.proceed(request);
        onResponse(request, response);
        return response;
    }

    /**
     * Matches the header name "User-Agent" without regard to case. A null header list returns
     * false. Nothing in this class calls this method.
     */
    public static boolean hasUserAgent(Request request) {
        List<Header> headers = request.getHeaders();
        if (headers != null) {
            for (Header header : headers) {
                if (header.getName().equalsIgnoreCase("User-Agent")) {
                    return true;
                }
            }
        }
        return false;
    }

    protected Request prepareRequest(Request request) {
        return request;
    }

    public void onResponse(Request request, Response response) throws Exception {

    }
}
