// Stand-in for the outside com.bytedance.ttnet network library: the library's own link of the interceptor chain; with no native stack behind it, it hands the request on as it is.
package com.bytedance.ttnet.interceptor;

import com.bytedance.retrofit2.Response;
import com.bytedance.retrofit2.intercept.Interceptor;

public class TtnetInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws Exception {
        return chain.proceed(chain.request());
    }
}
