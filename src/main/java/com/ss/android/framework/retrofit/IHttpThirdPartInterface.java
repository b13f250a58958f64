/*
 * Declares Retrofit calls that take the target URL per request, mostly with caller-supplied
 * headers, and Retrofit generates the implementation from these annotations.
 */
package com.ss.android.framework.retrofit;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HEAD;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface IHttpThirdPartInterface {
    @POST
    Call<String> normalPost(
            @Url String url,
            @Body String body, @HeaderMap Map<String, String> headerMap);

    @GET
    Call<String> normalGet(
            @Url String url, @HeaderMap Map<String, String> headerMap);

    /**
     * Retrofit requires HEAD calls to use Void, since the response has no body.
     */
    @HEAD
    Call<Void> normalHead(
            @Url String url);

    /**
     * Each map entry becomes a form field; this call sends no extra headers.
     */
    @POST
    @FormUrlEncoded
    Call<String> normalPostForm(
            @Url String url, @FieldMap Map<String, String> map);

}
