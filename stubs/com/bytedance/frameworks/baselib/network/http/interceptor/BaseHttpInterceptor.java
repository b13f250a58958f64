// Stand-in for the outside com.bytedance.frameworks.baselib network library: the base link of the plain-HTTP chain; it hands the request on as it is.
package com.bytedance.frameworks.baselib.network.http.interceptor;

import com.bytedance.retrofit2.Response;
import com.bytedance.retrofit2.intercept.Interceptor;

public class BaseHttpInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws Exception {
        return chain.proceed(chain.request());
    }
}
