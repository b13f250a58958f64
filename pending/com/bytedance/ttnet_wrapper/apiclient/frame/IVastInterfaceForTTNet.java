package com.bytedance.ttnet_wrapper.apiclient.frame;

import com.bytedance.retrofit2.b.ab;
import com.bytedance.retrofit2.b.h;
import com.bytedance.retrofit2.b.l;
import com.bytedance.retrofit2.b.z;

import java.util.List;
import java.util.Map;

/**
 * Same shape as the first doGet in IHttpInterfaceForTTNet, but with a false attribute on the
 * params map.
 */
public interface IVastInterfaceForTTNet {
    @h
    com.bytedance.retrofit2.b_2<String> doGet(
            @ab String url,
            @z(a = false) Map<String, String> params,
            @l List<com.bytedance.retrofit2.a.b_2> headers,
            @com.bytedance.retrofit2.b.a_2 boolean useCronet);
}
