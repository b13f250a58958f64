/*
 * Read side of the component set, with one getter per type matching the register methods of
 * TtnetComponentRegistry; TtnetManager implements it by delegating each getter to its
 * ComponentRegistry.
 */
package com.bytedance.ttnet_wrapper;

import com.bytedance.ttnet_wrapper.apiclient.ConnectionInfo;
import com.bytedance.ttnet_wrapper.apiclient.ServiceFactory;
import com.bytedance.ttnet_wrapper.apiclient.diagnostics.InfoProvider;
import com.bytedance.ttnet_wrapper.apiclient.frame.HttpClient;
import com.bytedance.ttnet_wrapper.apiclient.service.ApiClient;

public interface TtnetComponents {
    TtnetConfigurable getConfigurable();

    ConnectionInfo getConnectionInfo();

    InfoProvider getInfoProvider();

    ServiceFactory getServiceFactory();

    ApiClient getApiClient();

    HttpClient getHttpClient();
}
