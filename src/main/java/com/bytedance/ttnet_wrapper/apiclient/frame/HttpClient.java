package com.bytedance.ttnet_wrapper.apiclient.frame;

import com.bytedance.retrofit2.client.Header;
import com.bytedance.ttnet_wrapper.apiclient.ApiComponent;

import java.io.File;
import java.util.List;
import java.util.Map;

import okhttp3.Headers;

/**
 * String-returning HTTP operations; implementations may be placeholders, so check isAvailable
 * before use.
 */
public interface HttpClient extends ApiComponent {

    /**
     * Execute a generic request
     *
     * @param url     uri
     * @param params  request params
     * @param headers headers
     * @return response as str
     */
    String request(final String url, Map<String, String> params, List<Header> headers,
                   final List<Headers> requestInterceptor) throws Exception;

    /**
     * same with request, but with an extra flag
     *
     * @param url     uri
     * @param params  request params
     * @param headers headers
     * @return response as str
     */
    String requestWithFlag(final String url, Map<String, String> params, List<Header> headers,
                           final List<Headers> requestInterceptor, boolean alreadyEncrypted) throws Exception;

    /**
     * Post with String body
     *
     * @param url      uri
     * @param postData post body string
     * @param headers  extra headers
     * @return response as str
     */
    String postBody(String url, String postData, Map<String, String> params, List<Header> headers) throws Exception;

    /**
     * Post with String body and an extra map
     *
     * @param url       uri
     * @param body      post body string
     * @param headers   extra headers
     * @param headerMap extra map
     * @return response as str
     */
    String postBodyWithHeaders(String url, String body, Map<String, String> cookies, List<Header> headers, Map<String, String> headerMap) throws Exception;

    /***
     * Post with bytes body
     * @param url uri
     * @param postBytes post body bytes
     * @param headers  extra headers
     * @return response as str
     */
    String postBytes(String url, byte[] postBytes, Map<String, String> params, List<Header> headers) throws Exception;

    /**
     * Simple get
     *
     * @param url uri
     * @return response as str
     */
    String get(String url, Map<String, String> params) throws Exception;


    /**
     * Upload file
     *
     * @param url   uri
     * @param file  file to upload
     * @param chunk extra data chunk
     * @return response as str
     */
    String uploadFile(String url, Map<String, String> params, File file, byte[] chunk) throws Exception;

    /**
     * Get with extra headers
     */
    String getWithHeaders(String url, List<Header> headers) throws Exception;

    /**
     * Post with extra headers
     */
    String postWithHeaders(String url, String postData, List<Header> headers) throws Exception;

    /**
     * cancel uncompleted request
     */
    void cancelRequest(String url) throws Exception;
}
