/*
 * Declares one GET call whose address, query map and headers are all supplied at call time.
 */
package com.bytedance.ttnet_wrapper.apiclient.frame;

import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.client.Header;
import com.bytedance.retrofit2.http.AddCommonParam;
import com.bytedance.retrofit2.http.Url;
import com.bytedance.retrofit2.http.GET;
import com.bytedance.retrofit2.http.HeaderList;
import com.bytedance.retrofit2.http.QueryMap;

import java.util.List;
import java.util.Map;

public interface IVastInterfaceForTTNet {
    @GET
    Call<String> doGet(
            @Url String url,
            @QueryMap(a = false) Map<String, String> params,
            @HeaderList List<Header> headers,
            @AddCommonParam boolean useCronet);
}
