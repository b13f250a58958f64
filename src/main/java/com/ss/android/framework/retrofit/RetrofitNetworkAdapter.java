/*
 * Adapts the AbsNetworkClient contract to the NetApiClient singleton. GET passes its query map
 * straight through and lets exceptions escape. Both POST methods turn every failure into
 * CommonHttpException, using the HTTP status for response errors and otherwise 0 with the
 * exception's simple class name. The request interceptor arguments are not used.
 */
package com.ss.android.framework.retrofit;

import android.util.Pair;

import com.bytedance.common.utility.CommonHttpException;
import com.bytedance.common.utility.NetworkClient;
import com.ss.android.network.AbsNetworkClient;
import com.ss.android.network.utils.NetworkServiceHelper;

import java.util.List;
import java.util.Map;

public class RetrofitNetworkAdapter extends AbsNetworkClient {
    @Override
    public String get(String url, Map<String, String> query, NetworkClient.RequestInterceptor iRequestInterceptor) throws Exception {
        // A null query map is replaced with an empty one inside getWithQueriesAndFlag.
        return NetApiClient.getInstance().getWithQueries(url,query);
    }

    @Override
    public String post(String url, List<Pair<String, String>> params, Map<String, String> headers, NetworkClient.RequestInterceptor iRequestInterceptor) throws CommonHttpException {
        try {
            // The parameter pairs are turned into a map by toHeaderMap before the form post.
            return NetApiClient.getInstance().postForm(url,NetworkServiceHelper.toHeaderMap(params));
        } catch (Exception e) {
            // Example: a 404 response becomes CommonHttpException(404, message), while a failure
            // that is not an HTTP response becomes code 0 with the exception's simple class name.
            if(NetworkServiceHelper.isHttpResponseException(e)){
                throw new CommonHttpException(NetworkServiceHelper.getHttpStatusCode(e),e.getMessage());
            } else {
                throw new CommonHttpException(0, e.getClass().getSimpleName());
            }
        }
    }

    @Override
    public String postBytes(String url, byte[] content, Map<String, String> headers, NetworkClient.RequestInterceptor iRequestInterceptor) throws CommonHttpException {
        try {
            // Headers pass through unchanged; on the Retrofit path postBytes takes the media type
            // from Content-Type.
            return NetApiClient.getInstance().postBytes(url, content, headers);
        } catch (Exception e) {
            if (NetworkServiceHelper.isHttpResponseException(e)) {
                throw new CommonHttpException(NetworkServiceHelper.getHttpStatusCode(e), e.getMessage());
            } else {
                throw new CommonHttpException(0, e.getClass().getSimpleName());
            }
        }
    }
}
