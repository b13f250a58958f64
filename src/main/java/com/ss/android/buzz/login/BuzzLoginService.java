package com.ss.android.buzz.login;

import com.bytedance.common.utility.NetworkClient;
import com.ss.android.application.social.account.delegate.sso.SsoUrlConfig;
import com.ss.android.buzz.gate.FeatureGate;
import com.ss.android.framework.app.AppInfo;

/** What sign-in needs from the app: its id, the feature gate, the SSO urls and the network client. */
public class BuzzLoginService {
    public final AppInfo appInfo;
    public final FeatureGate featureGate;
    public final SsoUrlConfig ssoUrlConfig;
    public final NetworkClient networkClient;

    /**
     * Fields are final and public: set once here and read directly by the sign-in code.
     */
    public BuzzLoginService(AppInfo appInfo, FeatureGate featureGate, SsoUrlConfig ssoUrlConfig,
            NetworkClient networkClient) {
        this.appInfo = appInfo;
        this.featureGate = featureGate;
        this.ssoUrlConfig = ssoUrlConfig;
        this.networkClient = networkClient;
    }
}
