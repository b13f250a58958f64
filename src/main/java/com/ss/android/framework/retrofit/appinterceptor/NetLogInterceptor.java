/*
 * Times each request from preparation to response and logs the elapsed milliseconds, keyed by
 * request URL in a map shared by both callbacks. prepareRequest must run first for a response to
 * be logged.
 */
package com.ss.android.framework.retrofit.appinterceptor;

import com.bytedance.common.utility.Logger;
import com.bytedance.retrofit2.Response;
import com.bytedance.retrofit2.client.Request;

import java.util.HashMap;
import java.util.Map;

public class NetLogInterceptor extends com.bytedance.ttnet_wrapper.apiclient.interceptor.UserAgentInterceptor {
    private static final long VALID_DATA_CONSUMED_DURATION = 250;
    /**
     * Two in-flight requests with the same URL share one entry, so the later start time overwrites
     * the earlier one.
     */
    private Map<String, Long> startTimes = new HashMap<>();

    public NetLogInterceptor() {

    }

    @Override
    public Request prepareRequest(Request request) {
        startTimes.put(request.getUrl(), System.currentTimeMillis());
        return request;
    }

  @Override
  public void onResponse(Request request, Response response) {
    String url = request.getUrl();
    if (startTimes.containsKey(url)) {
      long duration = 0;
      Long start = startTimes.get(url);
      duration = System.currentTimeMillis() - (start != null ? start.longValue() : 0);
      // Under 250 ms is logged at debug level, otherwise at warn: 120 ms gives debug, 300 ms gives
      // warn.
      if (duration < VALID_DATA_CONSUMED_DURATION) {
        Logger.debug("NetLogInterceptorDebug", " consumed [" + duration + "ms]"  + "request " + url.replace("*",".") + "&format=json");
      } else {
        Logger.warn("NetLogInterceptorWarn", " consumed [" + duration + "ms]"  + "request " + url.replace("*",".") + "&format=json");
      }
      // Removing the entry keeps the map from growing, and a second response for the same URL is
      // not logged.
      startTimes.remove(url);
    }
  }
}
