/*
 * Lazily created singleton that sends the app's HTTP requests, choosing per call between the ttnet
 * HttpClient and Retrofit interfaces made from the base client's builders. useTtnet(), inherited
 * from BaseApiClient, picks the path, and checkCondition is overridden to report the ttnet
 * client's availability. The internal interface handles most Retrofit calls, the external one
 * handles Wi-Fi flagged GETs, and the third-party one handles third-party posts, bare GETs and
 * HEAD. Null header or query maps are replaced with empty ones before either path runs.
 */
package com.ss.android.framework.retrofit;

import androidx.collection.ArrayMap;

import com.bytedance.common.utility.Logger;
import com.bytedance.retrofit2.client.Header;
import com.bytedance.ttnet_wrapper.TtnetManager;
import com.bytedance.ttnet_wrapper.apiclient.frame.HttpClient;
import com.ss.android.framework.config.ApiEndpoints;
import com.ss.android.framework.retrofit.appinterceptor.WebViewUserAgentInterceptor;
import com.ss.android.network.utils.NetworkServiceHelper;
import com.ss.android.network.utils.NetworkUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class NetApiClient extends BaseApiClient {

    /**
     * volatile so the double-checked locking in getInstance publishes a fully built client to
     * other threads.
     */
    private static volatile NetApiClient instance;
    private IHttpInterface internalInterface;
    private IHttpInterface externalInterface;
    private IHttpThirdPartInterface thirdPartyInterface;
    private final HttpClient ttnetClient;

    public static NetApiClient getInstance() {
        // The unlocked check avoids taking the lock after creation, and the second check inside
        // the lock stops two racing threads from both constructing.
        if (instance == null) {
            synchronized (NetApiClient.class) {
                if (instance == null) {
                    instance = new NetApiClient();
                }
            }
        }
        return instance;
    }

    /**
     * All three interfaces are built at first getInstance, from whatever the base class's builders
     * hold at that moment.
     */
    private NetApiClient() {
        internalInterface = customRetrofitBuilder.build().create(IHttpInterface.class);
        externalInterface = wifiRetrofitBuilder.build().create(IHttpInterface.class);
        thirdPartyInterface = plainRetrofitBuilder.build().create(IHttpThirdPartInterface.class);
        // Captured once in a final field and reused by every ttnet call.
        ttnetClient = TtnetManager.getInstance().getHttpClient();
    }

    public String postAppLog(String data, int retryCount) throws Exception {
        // Common params are appended before the branch, so both paths send the same URL.
        String url = appendCommonParams(ApiEndpoints.APP_LOG);
        Map<String, String> header = new HashMap<>();
        // retry_count is sent only on retries: retryCount 0 sends no header, 2 sends "2".
        if (retryCount >= 1) {
            try {
                header.put("retry_count", String.valueOf(retryCount));
            } catch (Exception ignore) {
            }
        }
        if (useTtnet()){
            return ttnetClient.postBody(url, data, header, null);
        } else {
            return executeCall(internalInterface.postAppLog(url, data, header), null);
        }
    }

    public String post(String url, String body) throws Exception {
        return postWithHeaders(url, body, (Map<String, String>)null, null);
    }

    public String postWithHeaderMap(String url, String body, Map<String, String> headers) throws Exception {
        return postWithHeaders(url, body, headers, null);
    }

    public String postWithHeaders(String url, String body, Map<String, String> headers, Map<String, String> headerOut) throws Exception {
        // Null headers become an empty map, so the header conversion and the Retrofit call both
        // get a non-null map.
        if (headers == null) {
            headers = new HashMap<>();
        }
        if (useTtnet()){
            List<Header> list = NetworkServiceHelper.toRetrofitHeaders(headers);
            // headerOut, when given, is passed along on both paths to collect response headers.
            return ttnetClient.postBodyWithHeaders(url, body, null, list, headerOut);
        } else {
            return executeCallCollectHeaders(internalInterface.normalPost(url, body, headers), null, headerOut);
        }
    }

    public String postBytes(String url, byte[] body, Map<String, String> headers) throws Exception {
        if (headers == null) {
            headers = new HashMap<>();
        }
        if (useTtnet()){
            List<Header> list = NetworkServiceHelper.toRetrofitHeaders(headers);
            return ttnetClient.postBytes(url, body, null, list);
        } else {
            // The media type comes from the Content-Type header if present, otherwise the body has
            // none.
            RequestBody requestBody = RequestBody.create(headers.get("Content-Type") == null ? null : MediaType.parse(headers.get("Content-Type")), body);
            return executeCall(internalInterface.normalPost(url, requestBody, headers), null);
        }
    }

    @Override
    protected boolean checkCondition() {
        // Ties the base class's condition check to whether the ttnet client reports itself
        // available.
        return ttnetClient.isAvailable();
    }

    public String get(String url) throws Exception {
        return get(url, false);
    }

    /**
     * The isWIFI flag reaches only the ttnet call; the Retrofit fallback goes through
     * getWithoutParams, which ignores it and uses the third-party interface.
     */
    public String get(String url, boolean isWIFI) throws Exception {
        if (useTtnet()){
            List<Header> list = NetworkServiceHelper.toRetrofitHeaders(new HashMap<>());
            // An empty header list is built so ttnet always receives a list.
            return ttnetClient.requestWithFlag(url, null, list, null, isWIFI);
        } else {
            return getWithoutParams(url);
        }
    }

    public String getPlain(String url) throws Exception {
        // Unlike get(url), this goes through getWithQueriesAndFlag, so its fallback uses the
        // internal interface, not the third-party one.
        return getWithFlag(url, false);
    }

    public String getWithFlag(String url, boolean isWIFI) throws Exception {
        return getWithQueriesAndFlag(url, null, isWIFI);
    }

    public String getWithQueries(String url, Map<String, String> queries) throws  Exception{
        return getWithQueriesAndFlag(url, queries, false);
    }

    /**
     * Queries go as URL parameters on both paths. With isWIFI set, the ttnet path is always skipped
     * and the external interface is used.
     */
    public String getWithQueriesAndFlag(String url, Map<String, String> queries, boolean isWIFI) throws Exception {
        if (queries == null) {
            queries = new HashMap<>();
        }
        // Example: isWIFI true always uses externalInterface even when ttnet is available; isWIFI
        // false uses ttnet when useTtnet() holds, otherwise internalInterface.
        if (!isWIFI && useTtnet()) {
            return ttnetClient.request(url, queries, null, null);
        } else {
            // The isWIFI flag also reaches executeCallSyncCookies, on the Retrofit path only.
            return executeCallSyncCookies(isWIFI ? externalInterface.normalGet(url, queries)
                    : internalInterface.normalGet(url, queries), null, isWIFI);
        }
    }

    public String postForm(String url, Map<String, String> params) throws Exception {
        if (useTtnet()){
            // The ttnet branch hands params to ttnetClient.get, while the Retrofit branch sends
            // them as a form body through normalPostForm.
            return ttnetClient.get(url, params);
        } else {
            return executeCall(internalInterface.normalPostForm(url, params), null);
        }
    }

    public String postFile(String url, File file, String json, Map<String, String> urlParameters) throws Exception {
        String result;
        if (useTtnet()){
            // ttnet receives the file, encoded JSON and parameters separately; the Retrofit branch
            // below puts the same content into one multipart form.
            result = ttnetClient.uploadFile(url, urlParameters, file, NetworkUtils.encodeJson(json));
        } else {
            MultipartBody.Builder bodyBuilder = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM);
            // A null or missing file is skipped without error, so the form may carry only JSON and
            // fields; a present file is always labelled image/jpeg under the field name "image".
            if (file != null && file.exists()) {
                RequestBody fileBody = RequestBody.create(MediaType.parse("image/jpeg"), file);
                bodyBuilder.addFormDataPart("image", file.getName(), fileBody);
            }
            if (json != null) {
                // JSON is run through NetworkUtils.encodeJson on both paths and goes in the
                // fantasy_log part.
                RequestBody jsonBody = RequestBody.create(MediaType.parse("application/json"), NetworkUtils.encodeJson(json));
                bodyBuilder.addFormDataPart("fantasy_log", "fantasy_log", jsonBody);
            }
            if (urlParameters != null) {
                // On this path each URL parameter becomes a text form field, not a query
                // parameter.
                for (Map.Entry<String, String> entry : urlParameters.entrySet()) {
                    bodyBuilder.addFormDataPart(entry.getKey(), entry.getValue());
                }
            }
            result = executeCall(internalInterface.normalPostFile(url, bodyBuilder.build()), null);
        }
        return result;
    }

    public String postSingleFile(String url, String name, String mime, File file) throws Exception {
        // Fails before any request: a null, missing or non-regular file, such as a directory,
        // throws FileNotFoundException.
        if (file == null || !file.exists() || !file.isFile()) {
            throw new FileNotFoundException("file " + file + " not found or not readable");
        }

        // okhttp's MediaType.parse returns null for an unparsable mime, which gives a part with no
        // content type.
        RequestBody fileBody = RequestBody.create(MediaType.parse(mime), file);
        MultipartBody.Builder bodyBuilder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart(name, file.getName(), fileBody);

        // Always sent through the internal Retrofit interface; this method never checks
        // useTtnet().
        return executeCall(internalInterface.normalPostFile(url, bodyBuilder.build()), null);
    }

    public String postThirdParty(String url, String json, Map<String, String> headers) throws Exception {
        if (headers == null) {
            headers = new ArrayMap<>();
        }
        if (useTtnet()) {
            // The Retrofit fallback for third-party posts uses the interface from the plain
            // builder, not the internal one.
            return ttnetClient.postWithHeaders(url, json, NetworkServiceHelper.toRetrofitHeaders(headers));
        } else {
            return executeCall(thirdPartyInterface.normalPost(url, json, headers), null);
        }
    }

    public String getWithoutParams(String url) throws Exception {
        return getWithoutParams(url, null);
    }

    public String getWithoutParams(String url, Map<String, String> headers) throws Exception {
        // Logged under the WebView user-agent interceptor's tag.
        Logger.debug(WebViewUserAgentInterceptor.TAG, "executeGetWithoutParam: " + url);
        if (headers == null) {
            headers = new ArrayMap<>();
        }
        if (useTtnet()) {
            List<Header> list = NetworkServiceHelper.toRetrofitHeaders(headers);
            return ttnetClient.getWithHeaders(url, list);
        } else {
            // Like get(url)'s fallback, this uses the third-party interface built from the plain
            // builder.
            return executeCall(thirdPartyInterface.normalGet(url, headers), null);
        }
    }

    public void head(String url) throws Exception {
        Logger.debug(WebViewUserAgentInterceptor.TAG, "executeHeadWithoutParam: " + url);
        if (useTtnet()) {
            // With ttnet active this cancels requests for the URL and sends nothing; only the
            // Retrofit branch issues a HEAD.
            ttnetClient.cancelRequest(url);
        } else {
            // The HEAD result is discarded, and only exceptions reach the caller.
            executeCall(thirdPartyInterface.normalHead(url), null);
        }
    }
}
