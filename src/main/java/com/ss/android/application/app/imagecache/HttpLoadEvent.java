package com.ss.android.application.app.imagecache;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One image download: its size and time, the failure if any, and which of the image's URLs it
 * was (with whether that was the last one left).
 */
public class HttpLoadEvent extends HttpRequestInfo {
    public long contentLength;
    public long latency;
    public Throwable failure;
    public int urlIndex;
    public int lastUrl;

    public HttpLoadEvent(String endpoint, String url, boolean succeeded) {
        super(endpoint, url, succeeded);
    }

    @Override
    public JSONObject toJson() {
        try {
            JSONObject object = new JSONObject();
            object.put("HTTP Endpoint", endpoint);
            object.put("HTTP Host", host);
            object.put("HTTP Path", path);
            object.put("HTTP Scheme", scheme);
            object.put("URL Index", urlIndex);
            object.put("Last URL", lastUrl);
            // Latency and length go only with a success, and the failure type only with a failure.
            // A failure with no Throwable carries neither.
            if (succeeded) {
                // Latency is divided by 1000 and sent as a decimal, e.g. 1500 goes out as 1.5.
                object.put("HTTP Latency", latency / 1000.0D);
                object.put("Content Length", contentLength);
            } else if (failure != null) {
                object.put("HTTP Failure Type", failure.getClass().getSimpleName());
            }
            return object;
        } catch (JSONException e) {
            // Callers get null here instead of an exception and must check for it.
            return null;
        }
    }
}
