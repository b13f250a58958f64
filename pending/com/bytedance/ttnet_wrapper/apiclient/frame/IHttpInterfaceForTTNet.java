package com.bytedance.ttnet_wrapper.apiclient.frame;

import com.bytedance.retrofit2.b.ab;
import com.bytedance.retrofit2.b.d;
import com.bytedance.retrofit2.b.f;
import com.bytedance.retrofit2.b.h;
import com.bytedance.retrofit2.b.i;
import com.bytedance.retrofit2.b.l;
import com.bytedance.retrofit2.b.n;
import com.bytedance.retrofit2.b.p;
import com.bytedance.retrofit2.b.s;
import com.bytedance.retrofit2.b.v;
import com.bytedance.retrofit2.b.z;
import com.bytedance.retrofit2.d.g;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * Retrofit-style service; the annotations on each parameter decide how it is bound to the request.
 */
public interface IHttpInterfaceForTTNet {
    /**
     * 提供给TTNet的 Get请求.
     *
     * @return 请求结果
     */
    @h
    com.bytedance.retrofit2.b_2<String> doGet(@ab String url,
                                         @z(a = true) Map<String, String> request,
                                         @l final List<com.bytedance.retrofit2.a.b_2> headers,
                                         @com.bytedance.retrofit2.b.a_2 final boolean enableEncrypt);

    /**
     * Overload distinguished from the first doGet only by its parameter list.
     */
    @h
    com.bytedance.retrofit2.b_2<String> doGet(
            @com.bytedance.retrofit2.b.a_2 boolean checkTlsTime,
            @n int connectionPool,
            @ab final String url,
            @z(a = true) final Map<String, String> request,
            @l final List<com.bytedance.retrofit2.a.b_2> headers,
            @d Object timeout
    );

    @h
    com.bytedance.retrofit2.b_2<byte[]> doGetByte(
            @ab String url,
            @z(a = true) Map<String, String> request,
            @l List<com.bytedance.retrofit2.a.b_2> headers,
            @com.bytedance.retrofit2.b.a_2 boolean enableEncrypt
    ) throws IOException;

    /**
     * get pb data
     */
    @h
    com.bytedance.retrofit2.b_2<com.bytedance.retrofit2.d.f> getRawPb(
            @com.bytedance.retrofit2.b.a_2 boolean checkTlsTime,
            @n int connectionPool,
            @ab String uri, @z(a = true) Map<String, String> params,
            @l List<com.bytedance.retrofit2.a.b_2> headers,
            @d Object timeout
    );

    @i
    com.bytedance.retrofit2.b_2<Void> doHead(@ab String url,
                                       @com.bytedance.retrofit2.b.a_2 final boolean enableEncrypt);

    /**
     * @param body      bytes array data
     * @return 请求结果
     */
    @s
    com.bytedance.retrofit2.b_2<String> doPost(@ab String url,
                                          @z(a = true) final Map<String, String> headers,
                                          @com.bytedance.retrofit2.b.b_2 g body,
                                          @l List<com.bytedance.retrofit2.a.b_2> fileHeaders,
                                          @com.bytedance.retrofit2.b.a_2 final boolean privatePb);

    /**
     * @param body      json 数据
     * @return 请求结果
     */
    @s
    com.bytedance.retrofit2.b_2<String> doPost(@ab String url,
                                          @z(a = true) final Map<String, String> headers,
                                          @com.bytedance.retrofit2.b.b_2 JsonObject body,
                                          @l List<com.bytedance.retrofit2.a.b_2> fileHeaders,
                                          @com.bytedance.retrofit2.b.a_2 final boolean privatePb);

    /**
     * @param url            地址
     * @param body           上传的bytes array数据
     * @return Retrofit2的result格式
     */
    @s
    com.bytedance.retrofit2.b_2<com.bytedance.retrofit2.d.f> postPbDataNoStream(
            @n int connectionPool,
            @ab String url,
            @com.bytedance.retrofit2.b.b_2 g body,
            @z(a = true) Map<String, String> headers,
            @l List<com.bytedance.retrofit2.a.b_2> fileHeaders,
            @com.bytedance.retrofit2.b.a_2 boolean checkTlsTime
    );

    @s
    @com.bytedance.retrofit2.b.g
    com.bytedance.retrofit2.b_2<String> doPostForm(
            @ab String url,
            @z Map<String, String> headers,
            @f Map<String, String> body);

    @s
    @p
    com.bytedance.retrofit2.b_2<String> doPostImage(
            @ab String url,
            @v Map<String, g> maps
    );

}
