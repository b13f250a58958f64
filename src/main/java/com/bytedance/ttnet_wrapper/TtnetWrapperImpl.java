/*
 * Collects providers, callbacks and flags through its setters and passes them to the network
 * layer's initializer in a single initialize call. The callback setters convert the wrapper's
 * callback types into network hooks with CallbackAdapters when they are called. The setters
 * therefore need to run before initialize. setDomain and setTestMode instead act on the config
 * provider obtained with the context that initialize stores, so they belong after it.
 */
package com.bytedance.ttnet_wrapper;

import android.app.Application;
import android.content.Context;

import com.bytedance.frameworks.baselib.network.http.ApiProcessHook;
import com.bytedance.frameworks.baselib.network.http.ApiHostHook;
import com.bytedance.frameworks.baselib.network.http.ApiProgressHook;
import com.bytedance.ttnet.TtnetInitializer;
import com.bytedance.ttnet.config.TtnetConfigProvider;
import com.bytedance.ttnet.model.ResponseInfo;
import com.bytedance.ttnet_wrapper.apiclient.ApiResponse;
import com.bytedance.ttnet_wrapper.apiclient.callback.ApiCallback;
import com.bytedance.ttnet_wrapper.apiclient.callback.ApiHostListener;
import com.bytedance.ttnet_wrapper.apiclient.callback.ApiProgressCallback;
import com.bytedance.ttnet_wrapper.apiclient.host.HostInfoAdapter;
import com.bytedance.ttnet_wrapper.apiclient.host.HostInfoProvider;
import com.bytedance.ttnet_wrapper.appinfo.AppInfoHolder;
import com.ss.android.appinfo.AppInfoProvider;

public class TtnetWrapperImpl implements TtnetConfigurable {
    private HostInfoProvider hostInfoProvider;

    private AppInfoProvider appInfoProvider;

    private Context context;

    /**
     * Package-private flag passed to TtnetInitializer.initialize; it stays false until
     * setReconnectOnChange is called.
     */
    boolean reconnectOnChange;

    private ApiProcessHook<ResponseInfo> apiCallback;
    private ApiProgressHook<ResponseInfo> progressCallback;
    private ApiHostHook hostListener;

    /**
     * Proxied onto the config object by reflection; the method name must match the target's.
     */
    interface ConnectivityListener {
        void a(boolean available);
    }

    @Override
    public void setAppInfoProvider(AppInfoProvider appInfoProvider) {
        this.appInfoProvider = appInfoProvider;
    }

    @Override
    public void setHostInfoProvider(HostInfoProvider hostInfo) {
        hostInfoProvider = hostInfo;
    }

    @Override
    public void setApiCallback(ApiCallback<ApiResponse> callback) {
        // The hook wraps this callback; a null callback still produces a hook, unlike
        // setHostListener, which stores null for a null listener.
        apiCallback = CallbackAdapters.adaptCallback(callback);
    }

    @Override
    public void setProgressCallback(ApiProgressCallback<ApiResponse> callback) {
        progressCallback = CallbackAdapters.adaptProgressCallback(callback);
    }

    @Override
    public void setHostListener(ApiHostListener hostListener) {
        this.hostListener = CallbackAdapters.adaptHostListener(hostListener);
    }

    @Override
    public void setReconnectOnChange(boolean fallback) {
        reconnectOnChange = fallback;
    }

    @Override
    public void initialize(Context context) {
        this.context = context;
        // Casts the application context to Application, so the context passed in must have an
        // Application as its application context or the cast throws.
        Application app = (Application) context.getApplicationContext();
        // The app info provider and the host info adapter are installed statically before
        // TtnetInitializer.initialize runs, and a null hostInfoProvider is still wrapped in a
        // HostInfoAdapter.
        AppInfoHolder.setProvider(appInfoProvider);
        TtnetInitializer.setHostInfo(new HostInfoAdapter(hostInfoProvider));

        TtnetInitializer.initialize(context, app, apiCallback, progressCallback, hostListener, reconnectOnChange);
    }


    @Override
    public void setDebugMode(boolean enable) {
        // Writes a static field directly, so it works without initialize and applies across config
        // provider instances.
        TtnetConfigProvider.debugMode = enable;
    }

    @Override
    public void setDomain(String domain) {
        // Uses the context saved by initialize; before initialize has run, null is what gets
        // passed to getInstance.
        TtnetConfigProvider.getInstance(context).setDomain(domain);
    }

    /**
     * Reflect wraps the config provider and builds a ConnectivityListener view of it, so a(enable)
     * invokes the provider's method with that name and a boolean parameter; if the names stop
     * matching, the failure appears at runtime, not at compile time.
     */
    @Override
    public void setTestMode(boolean enable) {
        // Passes enable through the proxied listener.
        com.bytedance.common.utility.reflect.Reflect.on(TtnetConfigProvider.getInstance(context))
                .as(ConnectivityListener.class).a(enable);
    }

    /**
     * Returns true, which separates this implementation from EmptyTtnetWrapper, whose isEnabled
     * returns false.
     */
    @Override
    public boolean isEnabled() {
        return true;
    }
}
