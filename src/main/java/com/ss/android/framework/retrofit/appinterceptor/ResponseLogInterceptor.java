/*
 * Inspects each response after it returns and, on the failure path, reports an error event and an
 * API sample when either the HTTP status is unsuccessful or the JSON payload does not signal
 * success. It can run as a chain interceptor through intercept, or other interceptors holding an
 * instance can call logResponse directly. The constructor flag picks which of the two private
 * paths runs.
 */
package com.ss.android.framework.retrofit.appinterceptor;

import com.bytedance.common.utility.Logger;
import com.bytedance.retrofit2.Response;
import com.bytedance.retrofit2.client.Request;
import com.bytedance.retrofit2.intercept.Interceptor;
import com.ss.android.application.app.core.BaseApplication;
import com.bytedance.framwork.core.monitor.MonitorEventSender;
import com.ss.android.framework.retrofit.ApiResult;
import com.ss.android.framework.statistic.ApiRequestRecord;
import com.ss.android.framework.statistic.ApiSampleReporter;
import com.ss.android.network.api.AbsApiThread;

import org.apache.http.client.HttpResponseException;
import org.json.JSONObject;

/**
 * Interceptor for logging responses. Assuming all the responses will be strings. Binary responses
 * will not be handled.
 */
public class ResponseLogInterceptor implements Interceptor {

    /**
     * When true, logResponse takes the logSuccess path, which records nothing; when false, every
     * response goes through logFailure.
     */
    protected boolean logFailuresOnly;

    public ResponseLogInterceptor(boolean failureOnly) {
        logFailuresOnly = failureOnly;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws Exception {
        final Request request = chain.request();
        // Logging happens only after proceed returns, so an exception from the chain propagates
        // without being logged.
        final Response response = chain.proceed(request);
        logResponse(request, response);
        return response;
    }

    public void logResponse(Request request, Response response) throws Exception {
        if (logFailuresOnly) {
            logSuccess(request, response);
        } else {
            logFailure(request, response);
        }
    }

    private void logSuccess(Request request, Response response) {
        // Current strategy is logging nothing.
    }

    private void logFailure(Request request, Response response) {
        // Get the response body as string.
        String responseString;
        if (response.body() instanceof String) {
            responseString = (String) response.body();
        } else {
            responseString = null;
        }

        // Check if API response code == 0 inside the payload.
        boolean isSuccessInApi;
        try {
            // A null or non-JSON body makes parsing throw, and the catch turns any such throw into
            // an API failure, so non-string bodies are always reported.
            JSONObject json = new JSONObject(responseString);
            isSuccessInApi = AbsApiThread.isApiSuccess(json);
        } catch (Throwable throwable) {
            Logger.error("TTNet", "", throwable);
            isSuccessInApi = false;
        }

        // HTTP not 200 or API response not zero.
        if (!response.isSuccessful() || !isSuccessInApi) {
            // Fire fps event
            MonitorEventSender.reportError(0, System.currentTimeMillis(), request.getUrl(), "", null, response.code(), null);

            // Fire api-sample event
            ApiResult extraInfo = new ApiResult();

            // extraInfo is a fresh, empty ApiResult, so the sample carries only the URL, the
            // status code and the reason phrase set below.
            ApiRequestRecord record = new ApiRequestRecord("API", request.getUrl(), false, extraInfo);
            record.responseCode = response.code();
            record.failure = new HttpResponseException(response.code(), response.raw().getReason());

            ApiSampleReporter.getInstance().reportSample(BaseApplication.getInstance(), record);
        }
    }
}
