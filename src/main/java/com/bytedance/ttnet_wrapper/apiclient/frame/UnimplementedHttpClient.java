/*
 * Implements HttpClient so that every request method throws RuntimeException("Not Implemented").
 * isAvailable is the one member that returns normally, and it always reports false.
 */
package com.bytedance.ttnet_wrapper.apiclient.frame;

import com.bytedance.retrofit2.client.Header;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import okhttp3.Headers;

/**
 * Place-holder client
 */
public class UnimplementedHttpClient implements HttpClient {
    /**
     * The thrown exception is unchecked, so it escapes whatever checked exception the signature
     * declares. Callers catching only IOException or Exception subtypes other than
     * RuntimeException will not see it.
     */
    @Override
    public String request(String url, Map<String, String> params, List<Header> headers, List<Headers> requestInterceptors) throws IOException {
        throw new RuntimeException("Not Implemented");
    }

    @Override
    public String requestWithFlag(String url, Map<String, String> params, List<Header> headers, List<Headers> requestInterceptors, boolean isHttps) throws Exception {
        throw new RuntimeException("Not Implemented");
    }

    /**
     * The post, get and upload variants below behave the same way: they throw before reading any
     * argument, so null arguments make no difference.
     */
    @Override
    public String postBody(String url, String postData, Map<String, String> cookies, List<Header> headers) throws IOException {
        throw new RuntimeException("Not Implemented");
    }

    @Override
    public String postBodyWithHeaders(String url, String postData, Map<String, String> cookies, List<Header> headers, Map<String, String> extraHeader) throws IOException {
        throw new RuntimeException("Not Implemented");
    }

    @Override
    public String postBytes(String url, byte[] postBytes, Map<String, String> cookies, List<Header> headers) throws IOException {
        throw new RuntimeException("Not Implemented");
    }

    @Override
    public String get(String url, Map<String, String> cookies) throws IOException {
        throw new RuntimeException("Not Implemented");
    }

    @Override
    public String uploadFile(String url, Map<String, String> params, File file, byte[] chunk) throws IOException {
        throw new RuntimeException("Not Implemented");
    }

    @Override
    public String getWithHeaders(String url, List<Header> headers) throws IOException {
        throw new RuntimeException("Not Implemented");
    }

    @Override
    public String postWithHeaders(String url, String postData, List<Header> headers) throws IOException {
        throw new RuntimeException("Not Implemented");
    }

    /**
     * cancelRequest throws as well, so it cannot be used as a no-op to clean up.
     */
    @Override
    public void cancelRequest(String url) throws IOException {
        throw new RuntimeException("Not Implemented");
    }

    /**
     * This is the only member that does not throw, so it is safe to call on this client before
     * choosing a path.
     */
    @Override
    public boolean isAvailable() {
        return false;
    }
}
