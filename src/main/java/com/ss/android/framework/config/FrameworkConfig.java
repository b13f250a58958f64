package com.ss.android.framework.config;

import android.net.Uri;

import com.bytedance.ttnet.config.TtnetConfigProvider;

/**
 * The framework's network setting that ttnet reads before it starts: the domain of the app's API
 * host (ApiEndpoints).
 */
public final class FrameworkConfig {

    private FrameworkConfig() {
    }

    public static void init() {
        // Only the host is passed on, without scheme or path. An API_HOST with no host leaves the
        // domain unset.
        String host = Uri.parse(ApiEndpoints.API_HOST).getHost();
        if (host != null) {
            TtnetConfigProvider.getInstance(null).setDomain(host);
        }
    }
}
