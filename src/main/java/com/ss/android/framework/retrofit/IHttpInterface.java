package com.ss.android.framework.retrofit;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

/**
 * The app API calls NetApiClient makes through its own Retrofit clients (with the common params,
 * cookies and retry interceptors).
 */
public interface IHttpInterface {
    @POST
    Call<String> postAppLog(@Url String url, @Body String data, @HeaderMap Map<String, String> headerMap);

    @POST
    Call<String> normalPost(@Url String url, @Body String body, @HeaderMap Map<String, String> headerMap);

    /**
     * Same endpoint shape as above, but the caller builds the body and its content type.
     */
    @POST
    Call<String> normalPost(@Url String url, @Body RequestBody body, @HeaderMap Map<String, String> headerMap);

    @GET
    Call<String> normalGet(@Url String url, @QueryMap Map<String, String> queries);

    @POST
    @FormUrlEncoded
    Call<String> normalPostForm(@Url String url, @FieldMap Map<String, String> params);

    /**
     * The caller builds the parts and boundary.
     */
    @POST
    Call<String> normalPostFile(@Url String url, @Body MultipartBody body);
}
