// Stand-in for the outside com.bytedance.retrofit2 HTTP client library: one link of the request chain.
package com.bytedance.retrofit2.intercept;

import com.bytedance.retrofit2.Response;
import com.bytedance.retrofit2.client.Request;

public interface Interceptor {

    Response intercept(Chain chain) throws Exception;

    interface Chain {
        Request request();

        Response proceed(Request request) throws Exception;
    }
}
