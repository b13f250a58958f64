/*
 * Describes one HTTP request outcome and turns it into a flat JSON object of endpoint, host, path,
 * scheme and background state. Content type is added when present, then latency for a success or a
 * failure type for a failure. isSuccess reads the inherited succeeded flag, which also chooses the
 * branch that toJson takes.
 */
package com.ss.android.framework.statistic;

import com.ss.android.application.app.imagecache.HttpRequestInfo;
import com.ss.android.framework.hybird.WapStatHelper;
import com.ss.android.framework.page.ForegroundMonitor;
import com.ss.android.utils.kit.string.StringUtils;

import org.json.JSONObject;

public class HttpFailureEvent extends HttpRequestInfo {
    /** 是否因为取消引起的失败 */
    public boolean cancelled = false;
    public Throwable failure;
    public long itemId;
    public long latency;
    public String contentType;


    public HttpFailureEvent(String endpoint, String url, boolean isSucceeded) {
        super(endpoint, url, isSucceeded);
    }

    @Override
    public boolean isSuccess() {
        return this.succeeded;
    }

    @Override
    public JSONObject toJson() {
        try {
            JSONObject object = new JSONObject();

            object.put("HTTP Endpoint", endpoint);
            object.put("HTTP Host", host);
            object.put("HTTP Path", path);
            object.put("HTTP Scheme", scheme);
            object.put("Background", ForegroundMonitor.getInstance().isBackground());

            if (!StringUtils.isEmpty(contentType)) {
                object.put("HTTP Content Type", contentType);
            }

            if (!succeeded) {
                // Cancellation takes precedence over whatever failure was recorded.
                if (cancelled) {
                    object.put("HTTP Failure Type", "Cancelled");
                } else {
                    // Any other failure gets no failure type and carries only the common fields.
                    if (failure instanceof WapStatHelper.WapCustonException) {
                        object.put("HTTP Failure Type", "WAP");
                        object.put("Network Failure Type", failure.getMessage());
                        object.put("Item ID", String.valueOf(itemId));
                    }
                }
            } else {
                // Latency in seconds, so 250 becomes 0.25.
                object.put("HTTP Latency", latency / 1000.0D);
            }

            return object;
        } catch (Exception e) {
            // ignore it
        }
        // Reached only when building the object throws, so callers must handle a null result.
        return null;
    }
}
