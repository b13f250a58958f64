package com.ss.android.wenda.network;

import com.ss.android.framework.retrofit.BaseApiClient;

/**
 * The Q&A API ({@link IWendaApi}) over the app's HTTP client, its responses read with Gson. Its
 * calls name whole URLs.
 */
public class WendaApiClient extends BaseApiClient {
    private static volatile WendaApiClient instance;

    private final IWendaApi api;

    private WendaApiClient() {
        api = gsonRetrofitBuilder.build().create(IWendaApi.class);
    }

    public static IWendaApi getApi() {
        // Double-checked locking: the volatile field lets other threads see the client only once
        // it is fully built.
        if (instance == null) {
            synchronized (WendaApiClient.class) {
                if (instance == null) {
                    instance = new WendaApiClient();
                }
            }
        }
        // The client is built once per process, and every call shares its api.
        return instance.api;
    }

    @Override
    protected boolean checkCondition() {
        return false;
    }
}
