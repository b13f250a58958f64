/*
 * Implements ApiClient so that getService always throws and isAvailable reports false.
 */
package com.bytedance.ttnet_wrapper.apiclient.service;

public class UnimplementedApiClient implements ApiClient {

    @Override
    public <S> S getService(String host, Class<S> serviceClass) {
        throw new RuntimeException("Not implemented");
    }

    @Override
    public boolean isAvailable() {
        return false;
    }
}
