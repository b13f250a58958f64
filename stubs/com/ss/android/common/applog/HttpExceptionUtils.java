// Stand-in for the app-log SDK (not served): sorts a failed request's exception into an error kind.
package com.ss.android.common.applog;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

public class HttpExceptionUtils {

    public static final int ERROR_UNKNOWN = 1;
    public static final int ERROR_CONNECT_TIMEOUT = 2;
    public static final int ERROR_SOCKET_TIMEOUT = 3;
    public static final int ERROR_NO_HOST = 4;
    public static final int ERROR_CONNECT = 5;
    public static final int ERROR_SSL = 6;
    public static final int ERROR_IO = 7;

    public static int checkHttpRequestException(Throwable throwable, String[] remoteIp) {
        if (throwable == null) {
            return ERROR_UNKNOWN;
        }
        if (throwable instanceof SocketTimeoutException) {
            String message = throwable.getMessage();
            return message != null && message.contains("connect") ? ERROR_CONNECT_TIMEOUT : ERROR_SOCKET_TIMEOUT;
        }
        if (throwable instanceof UnknownHostException) {
            return ERROR_NO_HOST;
        }
        if (throwable instanceof ConnectException) {
            return ERROR_CONNECT;
        }
        if (throwable instanceof SSLException) {
            return ERROR_SSL;
        }
        if (throwable instanceof java.io.IOException) {
            return ERROR_IO;
        }
        return ERROR_UNKNOWN;
    }
}
