/*
 * getService passes the host and class to the ServiceFactory unchanged.
 */
package com.bytedance.ttnet_wrapper.apiclient.service;

import com.bytedance.ttnet_wrapper.apiclient.ServiceFactory;

/**
 * Forwards service creation to a ServiceFactory
 */
public class DelegatingApiClient implements ApiClient {

    private final ServiceFactory delegate;

    public DelegatingApiClient(ServiceFactory delegate) {
        this.delegate = delegate;
    }

    @Override
    public <S> S getService(String host, Class<S> serviceClass) {
        return delegate.createService(host, serviceClass);
    }

    /**
     * Always returns true, whether or not the delegate works.
     */
    @Override
    public boolean isAvailable() {
        return true;
    }
}
