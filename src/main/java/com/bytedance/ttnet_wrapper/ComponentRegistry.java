/*
 * Stores one instance per component interface in a ServiceRegistry and hands it back on request,
 * keyed by the interface's Class object. Each register method stores its argument as the singleton
 * for its interface. Each getter asks the registry with the same key plus a concrete class:
 * EmptyTtnetWrapper, DefaultConnectionInfo, NullInfoProvider, StubApiClient,
 * UnimplementedApiClient or UnimplementedHttpClient. Register and get must use the same interface
 * key for a component to be found, so a new component needs a matching pair of methods here.
 */
package com.bytedance.ttnet_wrapper;

import com.bytedance.ttnet_wrapper.apiclient.ConnectionInfo;
import com.bytedance.ttnet_wrapper.apiclient.StubApiClient;
import com.bytedance.ttnet_wrapper.apiclient.ServiceFactory;
import com.bytedance.ttnet_wrapper.apiclient.diagnostics.InfoProvider;
import com.bytedance.ttnet_wrapper.apiclient.diagnostics.NullInfoProvider;
import com.bytedance.ttnet_wrapper.apiclient.diagnostics.ServiceRegistry;
import com.bytedance.ttnet_wrapper.apiclient.frame.HttpClient;
import com.bytedance.ttnet_wrapper.apiclient.frame.UnimplementedHttpClient;
import com.bytedance.ttnet_wrapper.apiclient.network.DefaultConnectionInfo;
import com.bytedance.ttnet_wrapper.apiclient.service.ApiClient;
import com.bytedance.ttnet_wrapper.apiclient.service.UnimplementedApiClient;

/**
 * Component Registry which follows some conventions to easily integrate with TtnetWrapper
 */
class ComponentRegistry implements TtnetComponentManager {
    /**
     * Backing store for all six components; it is created in the constructor and never replaced.
     */
    private ServiceRegistry registry;

    ComponentRegistry() {
        registry = new ServiceRegistry();
    }

    @Override
    public void registerConfigurable(TtnetConfigurable configurable) {
        registry.registerSingleton(TtnetConfigurable.class, configurable);
    }

    @Override
    public TtnetConfigurable getConfigurable() {
        // EmptyTtnetWrapper is the class paired with this key, and its isEnabled returns false,
        // unlike TtnetWrapperImpl's.
        return registry.getOrCreate(TtnetConfigurable.class, EmptyTtnetWrapper.class);
    }

    @Override
    public void registerConnectionInfo(ConnectionInfo connectionInfo) {
        registry.registerSingleton(ConnectionInfo.class, connectionInfo);
    }

    @Override
    public ConnectionInfo getConnectionInfo() {
        return registry.getOrCreate(ConnectionInfo.class, DefaultConnectionInfo.class);
    }

    @Override
    public void registerInfoProvider(InfoProvider infoProvider) {
        registry.registerSingleton(InfoProvider.class, infoProvider);
    }

    @Override
    public InfoProvider getInfoProvider() {
        return registry.getOrCreate(InfoProvider.class, NullInfoProvider.class);
    }

    @Override
    public void registerServiceFactory(ServiceFactory serviceFactory) {
        registry.registerSingleton(ServiceFactory.class, serviceFactory);
    }

    @Override
    public ServiceFactory getServiceFactory() {
        // ServiceFactory is paired with StubApiClient and ApiClient with UnimplementedApiClient;
        // they are separate keys, so registering one does not fill the other.
        return registry.getOrCreate(ServiceFactory.class, StubApiClient.class);
    }

    @Override
    public void registerApiClient(ApiClient apiClient) {
        registry.registerSingleton(ApiClient.class, apiClient);
    }

    @Override
    public ApiClient getApiClient() {
        return registry.getOrCreate(ApiClient.class, UnimplementedApiClient.class);
    }

    @Override
    public void registerHttpClient(HttpClient httpClient) {
        registry.registerSingleton(HttpClient.class, httpClient);
    }

    @Override
    public HttpClient getHttpClient() {
        return registry.getOrCreate(HttpClient.class, UnimplementedHttpClient.class);
    }
}
