// Stand-in for the outside com.bytedance.retrofit2 HTTP client library: a raw response with its converted body.
package com.bytedance.retrofit2;

import com.bytedance.retrofit2.client.Header;

import java.util.List;

public final class Response<T> {

    private final com.bytedance.retrofit2.client.Response raw;
    private final T body;

    public Response(com.bytedance.retrofit2.client.Response raw, T body) {
        this.raw = raw;
        this.body = body;
    }

    public com.bytedance.retrofit2.client.Response raw() {
        return raw;
    }

    public int code() {
        return raw.getStatus();
    }

    public boolean isSuccessful() {
        return raw.getStatus() >= 200 && raw.getStatus() < 300;
    }

    public List<Header> headers() {
        return raw.getHeaders();
    }

    /** The converted body; for a status other than 2xx, the body text as a String. */
    public T body() {
        return body;
    }
}
