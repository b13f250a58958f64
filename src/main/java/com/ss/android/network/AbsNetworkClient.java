package com.ss.android.network;

import android.util.Pair;

import com.bytedance.common.utility.CommonHttpException;
import com.bytedance.common.utility.NetworkClient;

import java.util.List;
import java.util.Map;

/**
 * An HTTP client: GET with query, form POST and byte POST, each returning the response body.
 */
public abstract class AbsNetworkClient {
    /**
     * get may throw any Exception, while the posts throw only CommonHttpException, so callers of
     * get must catch more widely.
     */
    public abstract String get(String url, Map<String, String> query, NetworkClient.RequestInterceptor iRequestInterceptor) throws Exception;

    /**
     * A list of pairs keeps their order and lets a name repeat.
     */
    public abstract String post(String url, List<Pair<String, String>> params, Map<String, String> headers, NetworkClient.RequestInterceptor iRequestInterceptor) throws CommonHttpException;

    public abstract String postBytes(String url, byte[] content, Map<String, String> headers, NetworkClient.RequestInterceptor iRequestInterceptor) throws CommonHttpException;
}
