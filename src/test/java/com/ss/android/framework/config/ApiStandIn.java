package com.ss.android.framework.config;

import android.net.Uri;

import stubserver.ApiStubServer;

/**
 * Starts the API stand-in where the app's URL builders point. Their URLs are fixed when ApiEndpoints
 * loads, once per Robolectric sandbox, which later test classes may share: then the stand-in takes
 * the port of 127.0.0.1 that those URLs already name.
 */
public final class ApiStandIn {
    private ApiStandIn() {
    }

    /**
     * Returns a started server listening at the URL that ApiEndpoints already names.
     */
    public static ApiStubServer start() throws java.io.IOException {
        ApiStubServer server = new ApiStubServer();
        String base = server.start();
        // The URLs match only if this sandbox loaded ApiEndpoints after the property named this
        // server. Otherwise the port of the fixed URL is reused.
        if (!base.equals(ApiEndpoints.httpsAppUrl)) {
            server.stop();
            Uri app = Uri.parse(ApiEndpoints.httpsAppUrl);
            if (!"127.0.0.1".equals(app.getHost())) {
                throw new IllegalStateException("the app's API URLs were fixed before a stand-in started: " + app);
            }
            server = new ApiStubServer();
            server.start(app.getPort());
        }
        return server;
    }
}
