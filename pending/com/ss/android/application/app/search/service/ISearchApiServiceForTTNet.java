package com.ss.android.application.app.search.service;

import com.bytedance.retrofit2.b.h;
import com.bytedance.retrofit2.b.w;
import com.bytedance.retrofit2.b.z;
import com.bytedance.retrofit2.b_2;

import java.util.Map;

/**
 * Same three endpoints as the plain Retrofit interface, with a leading slash, used when the TTNet
 * service is available.
 */
public interface ISearchApiServiceForTTNet {
    @h(a = "/api/{api_version}/search/type_ahead")
    b_2<String> getSearchSuggestion(@w(a = "api_version") int apiVersion,
        @z Map<String, Object> params);

    @h(a = "/api/{api_version}/search/hot_words")
    b_2<String> getSearchTrending(@w(a = "api_version") int apiVersion,
        @z Map<String, Object> params);

    @h(a = "/api/{api_version}/search/data")
    b_2<String> getSearchData(@w(a = "api_version") int apiVersion,
        @z Map<String, Object> params);


}
