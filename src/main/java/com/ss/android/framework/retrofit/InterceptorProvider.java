/*
 * Builds the two interceptor chains that RetrofitInitializer hands to the ttnet service factory:
 * one for app API calls and one for plain HTTP calls. Each call returns a new list of new
 * interceptor instances, so one caller's changes don't reach another. RequestDecorator appears in
 * both chains, while gzip, app user-agent, net-log and test-environment handling are only in the
 * API chain.
 */
package com.ss.android.framework.retrofit;

import com.bytedance.frameworks.baselib.network.http.interceptor.BaseHttpInterceptor;
import com.bytedance.retrofit2.intercept.Interceptor;
import com.bytedance.ttnet.interceptor.TtnetInterceptor;
import com.bytedance.ttnet_wrapper.apiclient.interceptor.RequestDecorator;
import com.ss.android.framework.retrofit.appinterceptor.GzipInterceptor;
import com.ss.android.framework.retrofit.appinterceptor.NetLogInterceptor;
import com.ss.android.framework.retrofit.appinterceptor.TestEnvInterceptor;
import com.ss.android.framework.retrofit.appinterceptor.UserAgentInterceptor;
import com.ss.android.framework.retrofit.appinterceptor.WebViewUserAgentInterceptor;

import java.util.ArrayList;
import java.util.List;

public class InterceptorProvider {

    /**
     * The list order is the order the interceptors are added: gzip first, then the request
     * decorator and ttnet interceptor, then user agent, net log and test environment.
     */
    public static List<Interceptor> getApiInterceptors() {
        List<Interceptor> interceptors = new ArrayList<>();
        interceptors.add(new GzipInterceptor());
        interceptors.add(new RequestDecorator());
        interceptors.add(new TtnetInterceptor());
        interceptors.add(new UserAgentInterceptor());
        interceptors.add(new NetLogInterceptor());
        interceptors.add(new TestEnvInterceptor());
        return interceptors;
    }

    /**
     * The HTTP chain sets the WebView user agent instead of the app one and has no gzip step.
     */
    public static List<Interceptor> getHttpInterceptors() {
        List<Interceptor> interceptors = new ArrayList<>();
        interceptors.add(new RequestDecorator());
        interceptors.add(new BaseHttpInterceptor());
        interceptors.add(new WebViewUserAgentInterceptor());
        return interceptors;
    }
}
