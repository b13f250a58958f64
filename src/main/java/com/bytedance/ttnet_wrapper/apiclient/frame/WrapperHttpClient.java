/*
 * Implements HttpClient on top of a ServiceFactory. Each method splits the URL with
 * UrlUtils.parseUrl into a base URL and a path, builds a service for that base, runs the call with
 * execute() and returns its result directly. Results go through checkResponse, which returns the
 * body on success and otherwise throws an HttpResponseException carrying the URL, status, headers
 * and body. Most methods change https to http in the base URL when TtnetConfigProvider.forceHttp
 * is set. getWithHeaders, postWithHeaders and cancelRequest skip that step and use the secondary
 * service instead. JSON bodies are parsed by the JsonParser made in the constructor.
 */
package com.bytedance.ttnet_wrapper.apiclient.frame;

import android.text.TextUtils;
import android.util.Pair;

import com.bytedance.common.utility.Logger;
import com.bytedance.frameworks.baselib.network.http.exception.HttpResponseException;
import com.bytedance.frameworks.baselib.network.http.util.UrlUtils;
import com.bytedance.retrofit2.Response;
import com.bytedance.retrofit2.client.Header;
import com.bytedance.retrofit2.mime.TypedByteArray;
import com.bytedance.retrofit2.mime.TypedFile;
import com.bytedance.retrofit2.mime.TypedOutput;
import com.bytedance.retrofit2.mime.TypedString;
import com.bytedance.ttnet.config.TtnetConfigProvider;
import com.bytedance.ttnet_wrapper.apiclient.ServiceFactory;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Headers;

import org.json.JSONException;
import org.json.JSONObject;

public class WrapperHttpClient implements HttpClient {
    /**
     * One parser instance is made in the constructor and reused by every parseJsonObject call on
     * this client.
     */
    protected JsonParser parser;
    /**
     * Source of every service this class calls; createService, createSecondaryService and
     * createServiceDefault are each chosen per method.
     */
    private  final ServiceFactory client;
    public static final String TAG = "c";


    public WrapperHttpClient(ServiceFactory apiClient) {
        parser = new JsonParser();
        Logger.d(TAG, "new instance: " + this);
        client = apiClient;
    }


    @Override
    public boolean isAvailable() {
        // Always reports true; nothing is checked.
        return true;
    }

    @Override
    public String get(String url, Map<String, String> params) throws Exception {
        Logger.d(TAG, "doPostForm2: " + url);
        // parseUrl is handed this empty map and it is then sent as the query map, so query pairs
        // from the URL stay separate from params, which go to doPostForm as their own argument.
        Map<String, String> queryMap = new LinkedHashMap<>();
        Pair<String, String> urlPair = UrlUtils.parseUrl(url, queryMap);
        String baseUrl = urlPair.first;
        if (TtnetConfigProvider.forceHttp) {
            // String.replace changes every occurrence of "https" in the base URL, not only the
            // scheme, so "https" in a host name would change too.
            baseUrl = baseUrl.replace("https", "http");
        }
        String path = urlPair.second;

        return checkResponse(url, client.createService(baseUrl, IHttpInterfaceForTTNet.class).doPostForm(path, queryMap, params).execute());
    }

    @Override
    public String getWithHeaders(String url, List<Header> headers) throws Exception {
        Logger.d(TAG, "doThirdPartyGet: " + url);
        Map<String, String> queryMap = new LinkedHashMap<>();
        Pair<String, String> urlPair = UrlUtils.parseUrl(url, queryMap);
        String baseUrl = urlPair.first;
        String path = urlPair.second;
        // The query map is built the same way as in get, but the base URL is used as parsed, with
        // no forceHttp step.
        return checkResponse(url, client.createSecondaryService(baseUrl, IHttpInterfaceForTTNet.class).doGet(path, queryMap, headers, false).execute());
    }

    @Override
    public String postWithHeaders(String url, String bodyJson, List<Header> headers) throws Exception {
        Logger.d(TAG, "doThirdPartyPost: " + url);
        Map<String, String> queryMap = new LinkedHashMap<>();
        Pair<String, String> urlPair = UrlUtils.parseUrl(url, queryMap);
        String baseUrl = urlPair.first;
        String path = urlPair.second;
        JsonObject body = parseJsonObject(bodyJson);
        // Query parameters taken from the URL are sent through the query map. Non-object JSON
        // throws from parseJsonObject before any request is
        // made.
        return checkResponse(url, client.createSecondaryService(baseUrl, IHttpInterfaceForTTNet.class).doPost(path, queryMap, body, headers, false).execute());
    }

    @Override
    public void cancelRequest(String url) throws Exception {
        Logger.d(TAG, "doThirdPartyHead: " + url);
        Pair<String, String> urlPair = UrlUtils.parseUrl(url, new LinkedHashMap<String, String>());
        String baseUrl = urlPair.first;
        // The relative URL is cut from the first place the path appears to the end of the string,
        // so any query string stays attached. For example, a path of "/v1/x" in a URL ending
        // "/v1/x?a=1" gives "/v1/x?a=1".
        int i = url.indexOf(urlPair.second);
        int len = url.length();
        String relativeUrl = url.substring(i, len);
        // The HEAD response is discarded and checkResponse is not called, so an error status does
        // not throw here; only exceptions from execute reach the caller.
        client.createSecondaryService(baseUrl, IHttpInterfaceForTTNet.class).doHead(relativeUrl, false).execute();
    }

    @Override
    public String request(String url, Map<String, String> params, List<Header> headers, List<Headers> responseHeaders) throws Exception {
        Logger.d(TAG, "doGet2: " + url);
        // A null params is replaced so that parseUrl always has a map to fill. A non-null caller
        // map is passed on itself, not copied, so query pairs from the URL are added to it.
        if (params == null) {
            params = new LinkedHashMap<>();
        }
        Pair<String, String> urlPair = UrlUtils.parseUrl(url, params);
        String baseUrl = urlPair.first;
        if (TtnetConfigProvider.forceHttp) {
            baseUrl = baseUrl.replace("https", "http");
        }
        String path = urlPair.second;
        Response<String> response = client.createService(baseUrl, IHttpInterfaceForTTNet.class).doGet(path, params, headers, true).execute();
        // Headers are copied before checkResponse runs, so the caller's list gets them even when
        // the status is an error and an exception follows.
        if (responseHeaders != null) {
            // Keyed by name, so a header that repeats keeps only its last value before Headers.of
            // builds one entry for the list.
            Map<String, String> headerMap = new LinkedHashMap<>();
            for (Header header : response.headers()) {
                headerMap.put(header.getName(), header.getValue());
            }
            responseHeaders.add(Headers.of(headerMap));
        }

        return checkResponse(url, response);

    }


    @Override
    public String requestWithFlag(String url, Map<String, String> params, List<Header> headers, List<Headers> responseHeaders,
                                  boolean withCommonParams) throws Exception {
        Logger.d(TAG, "doOriginGet: " + url);
        if (params == null) {
            params = new LinkedHashMap<>();
        }
        Pair<String, String> urlPair = UrlUtils.parseUrl(url, params);
        String baseUrl = urlPair.first;
        if (TtnetConfigProvider.forceHttp) {
            baseUrl = baseUrl.replace("https", "http");
        }
        String path = urlPair.second;
        Response<String> response;
        // true sends through IHttpInterfaceForTTNet with the last doGet argument true. false uses
        // IVastInterfaceForTTNet with that argument false. Both paths use createServiceDefault.
        if (withCommonParams) {
            response = client.createServiceDefault(baseUrl, IHttpInterfaceForTTNet.class).doGet(path, params, headers, true).execute();
        } else {
            response = client.createServiceDefault(baseUrl, IVastInterfaceForTTNet.class).doGet(path, params, headers, false).execute();
        }

        if (responseHeaders != null) {
            Map<String, String> headerMap = new LinkedHashMap<>();
            for (Header header : response.headers()) {
                headerMap.put(header.getName(), header.getValue());
            }
            responseHeaders.add(Headers.of(headerMap));
        }

        return checkResponse(url, response);

    }


    @Override
    public String postBody(String url, String bodyJson, Map<String, String> params, List<Header> headers) throws Exception {
        Logger.d(TAG, "doPost2: " + url);
        if (params == null) {
            params = new LinkedHashMap<>();
        }
        Pair<String, String> urlPair = UrlUtils.parseUrl(url, params);
        String baseUrl = urlPair.first;
        String path = urlPair.second;
        if (TtnetConfigProvider.forceHttp) {
            baseUrl = baseUrl.replace("https", "http");
        }
        // Parsing happens after the URL work but before the service is built, so bad JSON throws
        // without any request being sent.
        JsonObject body = parseJsonObject(bodyJson);

        return checkResponse(url, client.createService(baseUrl, IHttpInterfaceForTTNet.class).doPost(path, params, body, headers, true).execute());

    }

    @Override
    public String postBodyWithHeaders(String url, String bodyJson, Map<String, String> params, List<Header> headers, Map<String, String> responseHeaders) throws Exception {
        Logger.d(TAG, "doPost2: " + url);
        if (params == null) {
            params = new LinkedHashMap<>();
        }
        Pair<String, String> urlPair = UrlUtils.parseUrl(url, params);
        String baseUrl = urlPair.first;
        String path = urlPair.second;
        if (TtnetConfigProvider.forceHttp) {
            baseUrl = baseUrl.replace("https", "http");
        }

        JsonObject body = parseJsonObject(bodyJson);

        Response<String> response = client.createService(baseUrl, IHttpInterfaceForTTNet.class).doPost(path, params, body, headers, true).execute();

        // Null headers and headers with an empty name are skipped. A repeated name overwrites
        // earlier values in the caller's map.
        if (responseHeaders != null && response.headers() != null && !response.headers().isEmpty()) {
            for (Header header : response.headers()) {
                if (header != null && !TextUtils.isEmpty(header.getName())) {
                    responseHeaders.put(header.getName(), header.getValue());
                }
            }
        }

        return checkResponse(url, response);

    }


    @Override
    public String postBytes(String url, byte[] bodyBytes, Map<String, String> params, List<Header> headers) throws Exception {
        Logger.d(TAG, "doPost2: " + url);
        if (params == null) {
            params = new LinkedHashMap<>();
        }
        Pair<String, String> urlPair = UrlUtils.parseUrl(url, params);
        String baseUrl = urlPair.first;
        String path = urlPair.second;

        if (TtnetConfigProvider.forceHttp) {
            baseUrl = baseUrl.replace("https", "http");
        }

        // headers must be non-null because it is iterated directly. If several Content-Type
        // entries exist the last one wins. With none, the byte body is built with a null MIME
        // type.
        String mimeType = null;
        for (Header header : headers) {
            if (header.getName().equalsIgnoreCase("Content-Type")) {
                mimeType = header.getValue();
            }
        }

        TypedByteArray typedByteArray = new TypedByteArray(mimeType, bodyBytes);

        return checkResponse(url, client.createService(baseUrl, IHttpInterfaceForTTNet.class).doPost(path, params, typedByteArray, headers, true).execute());

    }

    @Override
    public String uploadFile(String url, Map<String, String> params, File file, byte[] bytes) throws Exception {
        Logger.d(TAG, "doPostImageFile2: " + url);
        Map<String, String> queryMap = new LinkedHashMap<>();
        Pair<String, String> urlPair = UrlUtils.parseUrl(url, queryMap);
        String baseUrl = urlPair.first;
        if (TtnetConfigProvider.forceHttp) {
            baseUrl = baseUrl.replace("https", "http");
        }
        String path = urlPair.second;
        IHttpInterfaceForTTNet client1 = client.createService(baseUrl, IHttpInterfaceForTTNet.class);
        // Each form field becomes a TypedString part, kept in the order of params.
        Map<String, TypedOutput> form = toTypedOutputMap(params);

        // A null or missing file is skipped silently, so the upload goes out with only the other
        // parts.
        if (file != null && file.exists()) {
            form.put("image", new TypedFile(null, file));
        }

        if (bytes != null) {
            // Raw bytes, when given, are sent as their own part with no MIME type.
            form.put("fantasy_log", new TypedByteArray(null, bytes));
        }
        Logger.d(TAG, "url");
        return checkResponse(url, client1.doPostImage(path, form).execute());
    }

    //从json中解析出jsonObject
    public JsonObject parseJsonObject(String bodyJson) {
        // Malformed text fails inside parse. Valid JSON that is not an object, such as an array,
        // fails at getAsJsonObject.
        return parser.parse(bodyJson).getAsJsonObject();
    }

    public static Map<String, TypedOutput> toTypedOutputMap(Map<String, String> params) {
        // LinkedHashMap keeps the parts in the iteration order of params.
        Map<String, TypedOutput> form = new LinkedHashMap<>();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            form.put(entry.getKey(), new TypedString(entry.getValue()));
            Logger.d(TAG, "toTypedOutput: " + entry.getKey() + ": " + entry.getValue());
        }
        return form;
    }

    /**
     * 检查结果
     *
     * @param response reponse
     * @return reponse
     * @throws Exception exception
     */
    private <T> T checkResponse(String url, Response<T> response) throws Exception {
        if (response.isSuccessful()) {
            return response.body();
        } else {
            // On failure, the response headers are gathered into a JSON object so they can appear
            // in the exception message. A header that put rejects is skipped after its trace is
            // printed, and the rest are still added.
            JSONObject jsonObject = new JSONObject();
            List<Header> headers = response.headers();
            if (headers != null && headers.size() > 0) {
                for (Header header : headers) {
                    try {
                        jsonObject.put(header.getName(), header.getValue());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            // The message is four lines: URL, status code, the headers as JSON indented by 2
            // spaces, then the body, for example the URL, then 404, then the headers block, then
            // the body text.
            String errorTips = url + "\n" + response.code() + "\n" + jsonObject.toString(2) + "\n" + response.body();
            throw new HttpResponseException(response.code(), errorTips);
        }
    }
}
