/*
 * Declares the same three search endpoints as the standard Retrofit interface, using the TTNet
 * Retrofit annotations whose value goes in the attribute a; paths here start with a slash and the
 * body comes back as a raw String.
 */
package com.ss.android.application.app.search.service;

import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.http.GET;
import com.bytedance.retrofit2.http.Path;
import com.bytedance.retrofit2.http.QueryMap;

import java.util.Map;

public interface ISearchApiServiceForTTNet {
    @GET(a = "/api/{api_version}/search/type_ahead")
    Call<String> getSearchSuggestion(@Path(a = "api_version") int apiVersion,
        @QueryMap Map<String, Object> params);

    @GET(a = "/api/{api_version}/search/hot_words")
    Call<String> getSearchTrending(@Path(a = "api_version") int apiVersion,
        @QueryMap Map<String, Object> params);

    @GET(a = "/api/{api_version}/search/data")
    Call<String> getSearchData(@Path(a = "api_version") int apiVersion,
        @QueryMap Map<String, Object> params);


}
