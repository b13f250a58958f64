/*
 * Retrofit GET endpoints for search suggestions, trending hot words and search data; each fills
 * the version into the path, sends the map as query parameters and returns the raw body as a
 * String call.
 */
package com.ss.android.application.app.search.service;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

public interface ISearchApiService {
    @GET("api/{api_version}/search/type_ahead")
    Call<String> getSearchSuggestion(@Path("api_version") int apiVersion,
        @QueryMap Map<String, Object> params);

    @GET("api/{api_version}/search/hot_words")
    Call<String> getSearchTrending(@Path("api_version") int apiVersion,
        @QueryMap Map<String, Object> params);

    @GET("api/{api_version}/search/data")
    Call<String> getSearchData(@Path("api_version") int apiVersion,
        @QueryMap Map<String, Object> params);


}
