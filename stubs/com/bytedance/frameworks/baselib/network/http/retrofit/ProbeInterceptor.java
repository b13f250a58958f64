// Stand-in for the outside com.bytedance.frameworks.baselib network library: the last link of the API chain; it logs how long each request took.
package com.bytedance.frameworks.baselib.network.http.retrofit;

import com.bytedance.common.utility.Logger;
import com.bytedance.retrofit2.Response;
import com.bytedance.retrofit2.client.Request;
import com.bytedance.retrofit2.intercept.Interceptor;

public class ProbeInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws Exception {
        Request request = chain.request();
        long start = System.currentTimeMillis();
        Response response = chain.proceed(request);
        Logger.debug("ProbeInterceptor", request.getMethod() + " " + request.getUrl() + " -> "
                + response.code() + " in " + (System.currentTimeMillis() - start) + " ms");
        return response;
    }
}
