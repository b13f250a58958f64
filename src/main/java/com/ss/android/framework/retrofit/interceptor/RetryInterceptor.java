/*
 * Retries OkHttp requests up to the count in their retry_count query parameter and reports the
 * outcome through BaseApiClient on success or reportFailure on failure. Each request is rebuilt
 * with a fresh ApiResult tag, which the code later reads back for the body and thirdParty values
 * it reports. Only BaseApiClient.CustomIOException is retried and reported; other exceptions pass
 * through untouched.
 */
package com.ss.android.framework.retrofit.interceptor;

import android.text.TextUtils;

import com.bytedance.common.utility.Logger;
import com.ss.android.application.BVApplication;
import com.bytedance.framwork.core.monitor.MonitorEventSender;
import com.ss.android.framework.cache.ApiCacheManager;
import com.ss.android.framework.retrofit.ApiResult;
import com.ss.android.framework.retrofit.BaseApiClient;
import com.ss.android.framework.statistic.ApiRequestRecord;
import com.ss.android.framework.statistic.ApiSampleReporter;
import com.ss.android.network.utils.NetworkServiceHelper;
import com.ss.android.utils.kit.string.StringUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * this interceptor retries requests by their retry_count parameter and reports the results
 */
public class RetryInterceptor implements Interceptor {

  public RetryInterceptor() {

  }

  @Override
  public Response intercept(Interceptor.Chain chain) throws IOException {
    // The timer starts before the first attempt, so the measured time covers all retries.
    long start = System.currentTimeMillis();
    final Request request = chain.request().newBuilder().tag(new ApiResult()).build();
    try {
      String retryCountStr = request.url().queryParameter("retry_count");
      Response response = null;
      if (!TextUtils.isEmpty(retryCountStr)) {
        // A non-numeric value leaves 1, and anything below 1 becomes 1. With "3", three calls are
        // allowed: the first two CustomIOExceptions are swallowed and the third is rethrown. "abc"
        // or "0" allows one call.
        int retryCount = 1;
        try {
          retryCount = Integer.valueOf(retryCountStr);
        } catch (Exception e) {

        }
        if (retryCount < 1) {
          retryCount = 1;
        }
        while (retryCount > 0) {
          --retryCount;
          try {
            response = chain.proceed(request);
            break;
          } catch (BaseApiClient.CustomIOException ioe) { // 最后一次失败应该直接抛出来，否则会掩盖真正的异常
            if (retryCount <= 0) {
              throw ioe;
            } else {
              continue;
            }
          }
        }
      } else {
        // Without retry_count the request is tried exactly once.
        response = chain.proceed(request);
      }
      long end = System.currentTimeMillis();
      ApiResult apiResult = (ApiResult) request.tag();
      Logger
              .debug("RequestContext", "http success: " + request.hashCode() + " " + request.tag() + " " + request.url().toString() + " " + apiResult.body);
      BaseApiClient.handleResponse(apiResult.body, response, end - start,
              apiResult.thirdParty,
              (ApiResult) request.tag());
      return response;
    } catch (BaseApiClient.CustomIOException e) {
      ApiResult apiResult = (ApiResult) request.tag();
      Logger
              .debug("RequestContext", "http failure: " + request.hashCode() + " " + request.tag() + " " + request.url().toString() + " " + apiResult.body);
      long end = System.currentTimeMillis();
      reportFailure(apiResult.body, e.getOriginException(), end - start, (ApiResult) request.tag());
      throw e;
    }
  }

    /**
     * Does nothing when url is empty or e is null. The end argument receives the elapsed time
     * computed by intercept and is passed as the first argument to both monitor calls.
     */
    public void reportFailure(final String url, Exception e, long end, ApiResult extraInfo) {
        if (StringUtils.isEmpty(url) || e == null) {
            return;
        }
        ApiRequestRecord record = new ApiRequestRecord("API", url, false, extraInfo);
        record.responseBody = null;
        record.latency = 0;
        record.failure = e;
        ApiSampleReporter.getInstance().reportSample(BVApplication.getApp(), record);
        MonitorEventSender.reportStatus(end, System.currentTimeMillis(), url, "", null, NetworkServiceHelper.getErrorCode(e, null), null);
        MonitorEventSender.reportError(end, System.currentTimeMillis(), url, "", null, NetworkServiceHelper.getErrorCode(e, null), null);
        // Drops any cached response for this URL after a failure.
        ApiCacheManager.getInstance().invalidate(url);
    }
}
