// Stand-in for the outside com.bytedance.frameworks.baselib network library: an HTTP status other than success.
package com.bytedance.frameworks.baselib.network.http.exception;

import java.io.IOException;

public class HttpResponseException extends IOException {

    private final int statusCode;

    public HttpResponseException(int statusCode, String message) {
        super(message);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
