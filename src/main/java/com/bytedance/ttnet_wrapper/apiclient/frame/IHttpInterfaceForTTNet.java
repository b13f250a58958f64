/*
 * Declares annotated request interfaces in the Retrofit style, where each method returns a Call
 * that the caller then executes. The target address is passed at call time through @Url. Query
 * parameters come from a map marked @QueryMap, and extra headers from a list marked @HeaderList.
 * Most methods also pass a boolean through @AddCommonParam, and some pass an int through
 * @MaxLength and an Object through @ExtraInfo. The methods differ in HTTP verb, body type and the
 * type they return: String, byte[], TypedInput or Void.
 */
package com.bytedance.ttnet_wrapper.apiclient.frame;

import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.client.Header;
import com.bytedance.retrofit2.http.AddCommonParam;
import com.bytedance.retrofit2.http.Body;
import com.bytedance.retrofit2.http.FormUrlEncoded;
import com.bytedance.retrofit2.mime.TypedInput;
import com.bytedance.retrofit2.http.Url;
import com.bytedance.retrofit2.http.ExtraInfo;
import com.bytedance.retrofit2.http.FieldMap;
import com.bytedance.retrofit2.http.GET;
import com.bytedance.retrofit2.http.HEAD;
import com.bytedance.retrofit2.http.HeaderList;
import com.bytedance.retrofit2.http.MaxLength;
import com.bytedance.retrofit2.http.Multipart;
import com.bytedance.retrofit2.http.POST;
import com.bytedance.retrofit2.http.PartMap;
import com.bytedance.retrofit2.http.QueryMap;
import com.bytedance.retrofit2.mime.TypedOutput;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public interface IHttpInterfaceForTTNet {
    /**
     * 提供给TTNet的 Get请求.
     *
     * @return 请求结果
     */
    @GET
    Call<String> doGet(@Url String url,
                                         @QueryMap(a = true) Map<String, String> request,
                                         @HeaderList final List<Header> headers,
                                         @AddCommonParam final boolean enableEncrypt);

    @GET
    Call<String> doGet(
            @AddCommonParam boolean checkTlsTime,
            @MaxLength int connectionPool,
            @Url final String url,
            @QueryMap(a = true) final Map<String, String> request,
            @HeaderList final List<Header> headers,
            @ExtraInfo Object timeout
    );

    /**
     * Returns the raw body as byte[] instead of String. It is the only method here that declares
     * IOException.
     */
    @GET
    Call<byte[]> doGetByte(
            @Url String url,
            @QueryMap(a = true) Map<String, String> request,
            @HeaderList List<Header> headers,
            @AddCommonParam boolean enableEncrypt
    ) throws IOException;

    /**
     * get pb data
     */
    @GET
    Call<TypedInput> getRawPb(
            @AddCommonParam boolean checkTlsTime,
            @MaxLength int connectionPool,
            @Url String uri, @QueryMap(a = true) Map<String, String> params,
            @HeaderList List<Header> headers,
            @ExtraInfo Object timeout
    );

    /**
     * A HEAD request returns Call<Void>, so the caller gets the status and headers but no body. No
     * query map or headers can be given.
     */
    @HEAD
    Call<Void> doHead(@Url String url,
                                       @AddCommonParam final boolean enableEncrypt);

    /**
     * @param body      bytes array data
     * @return 请求结果
     */
    @POST
    Call<String> doPost(@Url String url,
                                          @QueryMap(a = true) final Map<String, String> headers,
                                          @Body TypedOutput body,
                                          @HeaderList List<Header> fileHeaders,
                                          @AddCommonParam final boolean privatePb);

    /**
     * @param body      json 数据
     * @return 请求结果
     */
    @POST
    Call<String> doPost(@Url String url,
                                          @QueryMap(a = true) final Map<String, String> headers,
                                          @Body JsonObject body,
                                          @HeaderList List<Header> fileHeaders,
                                          @AddCommonParam final boolean privatePb);

    /**
     * @param url            地址
     * @param body           上传的bytes array数据
     * @return Retrofit2的result格式
     */
    @POST
    Call<TypedInput> postPbDataNoStream(
            @MaxLength int connectionPool,
            @Url String url,
            @Body TypedOutput body,
            @QueryMap(a = true) Map<String, String> headers,
            @HeaderList List<Header> fileHeaders,
            @AddCommonParam boolean checkTlsTime
    );

    @POST
    @FormUrlEncoded
    Call<String> doPostForm(
            @Url String url,
            @QueryMap Map<String, String> headers,
            @FieldMap Map<String, String> body);

    @POST
    @Multipart
    Call<String> doPostImage(
            @Url String url,
            @PartMap Map<String, TypedOutput> maps
    );

}
