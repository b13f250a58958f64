/*
 * Registers a concrete implementation for each of the six components into TtnetManager's component
 * manager when the module init adapter runs. get returns this same instance to the init framework.
 */
package com.bytedance.ttnet_wrapper;

import com.bytedance.ttnet_wrapper.apiclient.ApiClientImpl;
import com.bytedance.ttnet_wrapper.apiclient.frame.WrapperHttpClient;
import com.bytedance.ttnet_wrapper.apiclient.network.NetworkInfoProvider;
import com.bytedance.ttnet_wrapper.apiclient.service.DelegatingApiClient;
import com.bytedance.ttnet_wrapper.util.DefaultErrorInfoProvider;
import com.ss.android.application.app.core.init.module.IModuleInitAdapter;

public class TTNetModuleIniter implements IModuleInitAdapter {
    @Override
    public IModuleInitAdapter get() {
        return this;
    }

    @Override
    public void init() {
        // The ServiceFactory is registered before the ApiClient and HttpClient are built, because
        // both take manager.getServiceFactory() as their constructor argument; reordering these
        // lines would give them whatever the registry returns for an empty slot.
        TtnetComponentManager manager = TtnetManager.getInstance().getComponentManager();
        manager.registerConfigurable(new TtnetWrapperImpl());
        // getAppContext is null unless TtnetManager.initialize ran earlier, and in that case the
        // NetworkInfoProvider receives null.
        manager.registerConnectionInfo(new NetworkInfoProvider(TtnetManager.getInstance().getAppContext()));
        manager.registerInfoProvider(new DefaultErrorInfoProvider());
        manager.registerServiceFactory(new ApiClientImpl());
        manager.registerApiClient(new com.bytedance.ttnet_wrapper.apiclient.service.DelegatingApiClient(manager.getServiceFactory()));
        manager.registerHttpClient(new com.bytedance.ttnet_wrapper.apiclient.frame.WrapperHttpClient(manager.getServiceFactory()));
    }
}
