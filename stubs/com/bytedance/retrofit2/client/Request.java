// Stand-in for the outside com.bytedance.retrofit2 HTTP client library: a request as the interceptors and the Client see it.
package com.bytedance.retrofit2.client;

import com.bytedance.retrofit2.mime.TypedOutput;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Request {

    private final String method;
    private final String url;
    private final List<Header> headers;
    private final TypedOutput body;
    private Object extraInfo;

    public Request(String method, String url, List<Header> headers, TypedOutput body) {
        this.method = method;
        this.url = url;
        this.headers = headers == null ? Collections.<Header>emptyList()
                : Collections.unmodifiableList(new ArrayList<>(headers));
        this.body = body;
    }

    public String getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }

    public List<Header> getHeaders() {
        return headers;
    }

    /** The first header of that name, compared without case; null when there is none. */
    public Header getHeader(String name) {
        if (name == null) {
            return null;
        }
        for (Header header : headers) {
            if (name.equalsIgnoreCase(header.getName())) {
                return header;
            }
        }
        return null;
    }

    public TypedOutput getBody() {
        return body;
    }

    public Object getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(Object extraInfo) {
        this.extraInfo = extraInfo;
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    public static final class Builder {
        private String method;
        private String url;
        private List<Header> headers;
        private TypedOutput body;
        private Object extraInfo;

        public Builder() {
            method = "GET";
        }

        Builder(Request request) {
            method = request.method;
            url = request.url;
            headers = request.headers;
            body = request.body;
            extraInfo = request.extraInfo;
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder method(String method, TypedOutput body) {
            this.method = method;
            this.body = body;
            return this;
        }

        public Builder headers(List<Header> headers) {
            this.headers = headers;
            return this;
        }

        public Request build() {
            if (url == null) {
                throw new IllegalStateException("url == null");
            }
            Request request = new Request(method, url, headers, body);
            request.extraInfo = extraInfo;
            return request;
        }
    }
}
