package com.ss.android.buzz.login;

import com.bytedance.common.utility.NetworkClient;
import com.ss.android.application.social.account.delegate.sso.SsoUrlConfig;
import com.ss.android.buzz.gate.FeatureGate;
import com.ss.android.framework.app.AppInfo;

import dagger.internal.Factory;

import javax.inject.Provider;

/** Dagger factory of the app component: the sign-in service built from its four dependencies. */
public final class BuzzLoginFactory implements Factory<BuzzLoginService> {
    private final Provider<AppInfo> appInfo;
    private final Provider<FeatureGate> featureGate;
    private final Provider<SsoUrlConfig> ssoUrlConfig;
    private final Provider<NetworkClient> networkClient;

    /**
     * Built only through create; the argument order must match the service's constructor.
     */
    private BuzzLoginFactory(Provider<AppInfo> appInfo, Provider<FeatureGate> featureGate,
            Provider<SsoUrlConfig> ssoUrlConfig, Provider<NetworkClient> networkClient) {
        this.appInfo = appInfo;
        this.featureGate = featureGate;
        this.ssoUrlConfig = ssoUrlConfig;
        this.networkClient = networkClient;
    }

    @Override
    public BuzzLoginService get() {
        // Builds a new service on every call, asking each provider again; sharing one instance
        // must come from the component's scoping.
        return new BuzzLoginService(appInfo.get(), featureGate.get(), ssoUrlConfig.get(), networkClient.get());
    }

    public static BuzzLoginFactory create(Provider<AppInfo> appInfo, Provider<FeatureGate> featureGate,
            Provider<SsoUrlConfig> ssoUrlConfig, Provider<NetworkClient> networkClient) {
        return new BuzzLoginFactory(appInfo, featureGate, ssoUrlConfig, networkClient);
    }
}
