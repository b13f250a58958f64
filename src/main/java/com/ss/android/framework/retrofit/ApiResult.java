/*
 * Plain mutable record of one request's outcome; the reporters in ApiClientConfigs set only
 * thirdParty.
 */
package com.ss.android.framework.retrofit;

public class ApiResult {
    public boolean thirdParty;
    public String body;
    public boolean success;
    public Exception exception;
}
