/*
 * Declares interceptor setup and three ways to create a service. In ApiClientImpl, the
 * interceptors given here serve as defaults for createService and createSecondaryService, but
 * createServiceDefault does not use them.
 */
package com.bytedance.ttnet_wrapper.apiclient;

import com.bytedance.retrofit2.intercept.Interceptor;

import java.util.List;

public interface ServiceFactory {

    void setInterceptors(List<Interceptor> interceptors, List<Interceptor> netInterceptors);

    <S> S createService(String host, Class<S> cls);
    <S> S createSecondaryService(String baseUrl, Class<S> serviceClass);
    <S> S createServiceDefault(String baseUrl, Class<S> serviceClass);

}
