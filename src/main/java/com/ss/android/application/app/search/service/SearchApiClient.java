/*
 * Lazily created singleton that fetches search suggestions and trending words at API version 830.
 * It always builds the standard Retrofit service and adds a TTNet service only when TTNet is
 * available at construction; each fetch takes the TTNet path when useTtnet says so, otherwise it
 * runs the Retrofit call through executeCall.
 */
package com.ss.android.application.app.search.service;

import com.bytedance.ttnet_wrapper.TtnetManager;
import com.ss.android.framework.config.ApiEndpoints;
import com.ss.android.framework.retrofit.BaseApiClient;

import java.util.Map;

import retrofit2.Call;

public class SearchApiClient extends BaseApiClient {
    private ISearchApiService api;
    private ISearchApiServiceForTTNet ttnetApi;

    /**
     * volatile with the double null check lets callers skip the lock once the instance exists,
     * while it is still created only once.
     */
    private static volatile SearchApiClient instance = null;
    public static SearchApiClient getInstance() {
        if (instance == null) {
            synchronized (SearchApiClient.class) {
                if (instance == null) {
                    instance = new SearchApiClient();
                }
            }
        }
        return instance;
    }

    private SearchApiClient() {
        api = customRetrofitBuilder.build().create(ISearchApiService.class);
        if (TtnetManager.getInstance().getApiClient().isAvailable()) {
            ttnetApi = TtnetManager.getInstance().getApiClient().getService(ApiEndpoints.API_HOST, ISearchApiServiceForTTNet.class);
        }
    }

    public String fetchSuggestions(Map<String, Object> params) throws Exception {
        if (useTtnet()) {
            // This path returns the body directly, while the Retrofit path goes through the base
            // class executeCall instead.
            return ttnetApi.getSearchSuggestion(830, params).execute().body();
        } else {
            Call<String> call = api.getSearchSuggestion(830, params);
            return executeCall(call, null);
        }
    }

    @Override
    protected boolean checkCondition() {
        // useTtnet relies on this, so the TTNet path is taken only once ttnetApi exists.
        return ttnetApi != null;
    }

    public String fetchTrending(Map<String, Object> params) throws Exception {
        if (useTtnet()) {
            return ttnetApi.getSearchTrending(830, params).execute().body();
        } else {
            Call<String> call = api.getSearchTrending(830, params);
            return executeCall(call, null);
        }
    }

}
