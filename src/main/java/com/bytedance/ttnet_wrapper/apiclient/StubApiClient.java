/*
 * A ServiceFactory that ignores the interceptors it is given and throws a RuntimeException with
 * the message "Stub!" from every create method, so any call that asks it for a service fails right
 * there.
 */
package com.bytedance.ttnet_wrapper.apiclient;

import com.bytedance.retrofit2.intercept.Interceptor;

import java.util.List;

public class StubApiClient implements ServiceFactory {
    /**
     * This does nothing and keeps no state, so calling it never fails.
     */
    @Override
    public void setInterceptors(List<Interceptor> interceptors, List<Interceptor> netInterceptors) {

    }

    @Override
    public <S> S createService(String host, Class<S> cls) {
        throw new RuntimeException("Stub!");
    }

    @Override
    public <S> S createSecondaryService(String baseUrl, Class<S> serviceClass) {
        throw new RuntimeException("Stub!");
    }

    @Override
    public <S> S createServiceDefault(String baseUrl, Class<S> serviceClass) {
        throw new RuntimeException("Stub!");
    }

}
