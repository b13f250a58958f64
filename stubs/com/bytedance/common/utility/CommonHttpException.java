// Stand-in for the outside com.bytedance.common.utility.CommonHttpException: an HTTP failure with its status code.
package com.bytedance.common.utility;

public class CommonHttpException extends Exception {

    private final int statusCode;

    public CommonHttpException(int statusCode, String message) {
        super(message);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
