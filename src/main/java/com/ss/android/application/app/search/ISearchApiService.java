/*
 * Retrofit interface for three GET search endpoints: search data, trending hot words and
 * type-ahead suggestions. Each takes the API version as a path segment and any query params, and
 * returns the body as a String for the caller to parse.
 */
package com.ss.android.application.app.search;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

public interface ISearchApiService {

    @GET("api/{api_version}/search/data")
    Call<String> getSearchData(@Path("api_version") int apiVersion, @QueryMap Map<String, Object> params);

    @GET("api/{api_version}/search/hot_words")
    Call<String> getSearchTrending(@Path("api_version") int apiVersion, @QueryMap Map<String, Object> params);

    @GET("api/{api_version}/search/type_ahead")
    Call<String> getSearchSuggestion(@Path("api_version") int apiVersion, @QueryMap Map<String, Object> params);

}
