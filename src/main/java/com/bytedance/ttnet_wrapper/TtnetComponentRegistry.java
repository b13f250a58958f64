/*
 * Declares one register method per component type, each taking the implementation that the
 * matching getter in TtnetComponents should later return. ComponentRegistry implements it, through
 * TtnetComponentManager, by storing each argument under its interface key.
 */
package com.bytedance.ttnet_wrapper;

import com.bytedance.ttnet_wrapper.apiclient.ConnectionInfo;
import com.bytedance.ttnet_wrapper.apiclient.ServiceFactory;
import com.bytedance.ttnet_wrapper.apiclient.diagnostics.InfoProvider;
import com.bytedance.ttnet_wrapper.apiclient.frame.HttpClient;
import com.bytedance.ttnet_wrapper.apiclient.service.ApiClient;

public interface TtnetComponentRegistry {
    void registerApiClient(ApiClient apiClient);

    void registerConnectionInfo(ConnectionInfo connectionInfo);

    void registerInfoProvider(InfoProvider infoProvider);

    void registerServiceFactory(ServiceFactory factory);

    void registerHttpClient(HttpClient httpClient);

    void registerConfigurable(TtnetConfigurable configurable);
}
