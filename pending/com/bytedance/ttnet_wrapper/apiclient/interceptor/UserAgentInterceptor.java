package com.bytedance.ttnet_wrapper.apiclient.interceptor;

import com.bytedance.retrofit2.a.b_2;
import com.bytedance.retrofit2.a.c;
import com.bytedance.retrofit2.c.a_2;
import com.bytedance.retrofit2.t;

import java.util.List;

/**
 * Passes each request through, letting subclasses adjust the request and observe the response
 */
public class UserAgentInterceptor implements a_2 {

    /**
     * Order matters: the request is prepared before it is sent, and the response hook sees the
     * prepared request.
     */
    @Override
    public t a(a_2.a_3 activationChain) throws Exception {

        c request = activationChain.a();

        request = prepareRequest(request);
        // Any exception from the chain propagates, so onResponse runs only on success.
        t response = activationChain.a(request);
        // An exception thrown here discards the response even though the request already
        // completed.
        onResponse(request, response);
        return response;
    }

    /**
     * Header names are compared without regard to case; a null header list counts as having no
     * User-Agent.
     */
    public static boolean hasUserAgent(c request) {
        List<b_2> headers = request.c();
        if (headers != null) {
            for (b_2 header : headers) {
                // A header with a null name would throw here.
                if (header.a().equalsIgnoreCase("User-Agent")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The default passes the request through unchanged; subclasses may return a copy.
     */
    protected c prepareRequest(c request) {
        return request;
    }

    /**
     * The default does nothing; an override that throws fails the whole call.
     */
    public void onResponse(c request, t response) throws Exception {

    }
}
