/*
 * Process-wide access point to the wrapper components, holding a lazily created singleton that
 * owns one ComponentRegistry, plus an application context that is set separately. Each component
 * getter delegates to that registry, and registration goes through getComponentManager. initialize
 * only stores the application context in a static field and does not create the instance, so the
 * two can happen in either order. getAppContext returns null until initialize has run.
 */
package com.bytedance.ttnet_wrapper;

import android.content.Context;

import com.bytedance.ttnet_wrapper.apiclient.ConnectionInfo;
import com.bytedance.ttnet_wrapper.apiclient.ServiceFactory;
import com.bytedance.ttnet_wrapper.apiclient.diagnostics.InfoProvider;
import com.bytedance.ttnet_wrapper.apiclient.frame.HttpClient;
import com.bytedance.ttnet_wrapper.apiclient.service.ApiClient;

/**
 * A manager which follows some conventions to easily integrate with TtnetWrapper
 *
 * @see TtnetComponents
 */
public class TtnetManager implements TtnetComponentsAccess {
    /**
     * volatile so that the double-checked locking in getInstance publishes a fully constructed
     * manager to other threads.
     */
    private static volatile TtnetManager instance;

    private static Context appContext;

    private TtnetComponentManager componentManager;

    private TtnetManager() {
        componentManager = new ComponentRegistry();
    }

    public static void initialize(Context context) {
        // Keeps the application context rather than the one passed in, so an Activity given here
        // is not held for the life of the process.
        appContext = context.getApplicationContext();
    }

    public static TtnetManager getInstance() {
        if (instance == null) {
            synchronized (TtnetManager.class) {
                // The second null check inside the lock stops two threads that both saw null from
                // each creating a manager.
                if (instance == null) {
                    instance = new TtnetManager();
                }
            }
        }
        return instance;
    }

    public boolean isInitialized() {
        // Does not look at appContext, so it can return true before initialize has stored a
        // context.
        return getConfigurable() != null;
    }

    public TtnetComponentManager getComponentManager() {
        return componentManager;
    }

    public Context getAppContext() {
        return appContext;
    }

    @Override
    public TtnetConfigurable getConfigurable() {
        return componentManager.getConfigurable();
    }

    @Override
    public ConnectionInfo getConnectionInfo() {
        return componentManager.getConnectionInfo();
    }

    @Override
    public InfoProvider getInfoProvider() {
        return componentManager.getInfoProvider();
    }

    @Override
    public ServiceFactory getServiceFactory() {
        return componentManager.getServiceFactory();
    }

    @Override
    public ApiClient getApiClient() {
        return componentManager.getApiClient();
    }

    @Override
    public com.bytedance.ttnet_wrapper.apiclient.frame.HttpClient getHttpClient() {
        return componentManager.getHttpClient();
    }
}
