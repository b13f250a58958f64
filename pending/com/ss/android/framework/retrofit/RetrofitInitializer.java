package com.ss.android.framework.retrofit;

import android.app.Application;

import com.bytedance.ttnet_wrapper.TTNetModuleIniter;
import com.bytedance.ttnet_wrapper.TtnetManager;
import com.ss.android.framework.config.FrameworkConfig;

public class RetrofitInitializer {
    /**
     * Framework config and ttnet always init. The rest of the setup runs only when the stored
     * net_sdk_type is 1.
     */
    public static void init(Application application) {
        FrameworkConfig.init();
        TtnetManager.init(application);
        if (!NetModelPref.getInstance().isNetSdkEnabled()) {
            return;
        }
        // Modules, providers, monitor and callback are registered before initialize, so initialize
        // sees them all. Interceptors are set afterwards.
        initModules();
        TtnetManager.getInstance().getConfig().setSsrEnabled(ApiClientConfigs.isSsrEnabled());
        TtnetManager.getInstance().getConfig().setHostInfoProvider(ApiClientConfigs.createRequestHelper());
        TtnetManager.getInstance().getConfig().setAppInfoProvider(ApiClientConfigs.getHostConfig());
        TtnetManager.getInstance().getConfig().setRequestExecutor(ApiClientConfigs.createNoOpExecutor());
        TtnetManager.getInstance().getConfig().setMonitor(ApiClientConfigs.createMonitor());
        TtnetManager.getInstance().getConfig().setRequestCallback(ApiClientConfigs.createRequestListener());
        TtnetManager.getInstance().getConfig().initialize(application);
        TtnetManager.getInstance().getInterceptorManager().setInterceptors(
                InterceptorProvider.getApiInterceptors(),
                InterceptorProvider.getHttpInterceptors());
    }

    public static void initModules() {
        TTNetModuleIniter ttnetModuleIniter = new TTNetModuleIniter();
        new ModuleInitRunner().runAdapter(ttnetModuleIniter.getAdapter());
    }
}
