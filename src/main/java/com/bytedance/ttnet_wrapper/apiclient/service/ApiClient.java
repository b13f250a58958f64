/*
 * Creates a service object of the given class for a host.
 */
package com.bytedance.ttnet_wrapper.apiclient.service;

import com.bytedance.ttnet_wrapper.apiclient.ApiComponent;

public interface ApiClient extends ApiComponent {

    <S> S getService(String host, Class<S> serviceClass);
}
