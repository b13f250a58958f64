/*
 * Sets up networking at startup: it always sets the base client context, framework config and
 * TtnetManager, and it adds the ttnet modules, providers, callback and interceptor chains only
 * when the stored net SDK type is 1.
 */
package com.ss.android.framework.retrofit;

import android.app.Application;

import com.bytedance.ttnet_wrapper.TTNetModuleIniter;
import com.bytedance.ttnet_wrapper.TtnetConfigurable;
import com.bytedance.ttnet_wrapper.TtnetManager;
import com.ss.android.framework.config.FrameworkConfig;

public class RetrofitInitializer {
    public static void init(Application application) {
        BaseApiClient.setContext(application);
        FrameworkConfig.init();
        TtnetManager.initialize(application);
        // Returning here leaves TtnetManager initialized but without the app's providers, callback
        // or interceptor chains.
        if (!NetModelPref.getInstance().isNetSdkEnabled()) {
            return;
        }
        // Modules, providers and the callback are registered before initialize, so initialize
        // sees them all. Interceptors are set afterwards.
        initModules();
        TtnetConfigurable config = TtnetManager.getInstance().getConfigurable();
        config.setHostInfoProvider(ApiClientConfigs.createRequestHelper());
        config.setAppInfoProvider(ApiClientConfigs.getHostConfig());
        config.setApiCallback(ApiClientConfigs.createRequestListener());
        config.initialize(application);
        TtnetManager.getInstance().getServiceFactory().setInterceptors(
                InterceptorProvider.getApiInterceptors(),
                InterceptorProvider.getHttpInterceptors());
    }

    public static void initModules() {
        TTNetModuleIniter ttnetModuleIniter = new TTNetModuleIniter();
        // Gets the adapter from TTNetModuleIniter and passes it to ModuleInitRunner, which calls
        // its init().
        new ModuleInitRunner().runAdapter(ttnetModuleIniter.get());
    }
}
