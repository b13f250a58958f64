/*
 * Downloads an image for an ImageSource by trying its URLs in list order over OkHttp and returning
 * the first successful response body as a stream. Each attempt, success or failure, is logged to
 * ImageCacheTracker and reported to MonitorEventSender. A success is also registered with
 * GlideLoadMonitor when the source is enabled. Glide drives it through loadData, then calls
 * cleanup to close the stream and body, and may call cancel to abort the call in flight. The first
 * URL, wrapped as glideUrl, supplies the cache id returned by getId.
 */
package com.ss.android.application.app.glide.business;

import android.content.Context;
import android.text.TextUtils;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.util.ContentLengthInputStream;
import com.bytedance.framwork.core.monitor.MonitorEventSender;
import com.ss.android.application.app.image.ImageSource;
import com.ss.android.application.app.image.config.ErrorHandler;
import com.ss.android.application.app.image.config.ImageConfig;
import com.ss.android.application.app.imagecache.ImageCacheTracker;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageStreamFetcher implements DataFetcher {
    public static String TAG = "h";

    private InputStream stream;
    private ResponseBody responseBody;
    /**
     * Volatile because cancel may read it from another thread while openUrl replaces it on each
     * attempt.
     */
    private volatile Call call;
    private final Call.Factory client;
    private Context context;
    private int streamLength;
    private ImageSource model;
    private GlideUrl glideUrl;
    private boolean canceled;

    /**
     * Shared extras that tag every monitor report from this class as an image load.
     */
    private static JSONObject MONITOR_EXTRAS = new JSONObject();

    static {
        try {
            MONITOR_EXTRAS.put("image", 1);
        } catch (JSONException e) {
            ;
        }
    }

    public ImageStreamFetcher(Context context, Call.Factory client, ImageSource model) {
        this.client = client;
        this.model = model;
        // A null or empty list leaves glideUrl null; loadWithFallback reports it as an error.
        if (model.urls != null && !model.urls.isEmpty()) {
            this.glideUrl = new GlideUrl(model.urls.get(0));
        }
        this.context = context;
    }

    @Override
    public InputStream loadData(Priority priority) throws Exception {
        return loadStream(priority);
    }

    public InputStream loadStream(Priority priority) throws Exception {
        return loadWithFallback(model);
    }

    /**
     * Example: with urls [a, b], a failing a is logged with index 0 and last-flag 0, and then b is
     * tried. If b succeeds it is logged with index 1 and last-flag 1 and returned. Only when no
     * URL yields a stream does the loop end with stream null and the method throw.
     */
    private InputStream loadWithFallback(ImageSource model) throws Exception {
        if (model.urls == null || model.urls.size() == 0) {
            throw new Exception("Url list is null or empty");
        }

        InputStream stream = null;
        for (int i = 0; i < model.urls.size(); i++) {
            String urlStr = model.urls.get(i);
            long startTime = System.currentTimeMillis();
            try {
                stream = openUrl(new GlideUrl(urlStr));
                // The size recorded for logging and monitoring is what the stream reports as
                // available at this point.
                streamLength = stream.available();
                long endTime = System.currentTimeMillis();
                long loadTime = endTime - startTime;
                ImageCacheTracker.logHttpEvent(context, "IMG", true, getId(), streamLength, loadTime, null, i,
                        i == model.urls.size() - 1 ? 1 : 0);
                MonitorEventSender.reportStatus(loadTime, System.currentTimeMillis(), this.glideUrl.toStringUrl(), "", null, 200, MONITOR_EXTRAS);

                if (model.isEnabled()) {
                    GlideLoadMonitor.INSTANCE.registerConfig(urlStr, getId(), streamLength, loadTime, true);
                }

            } catch (Exception e) {
                // A cancel() during an attempt ends the whole load instead of falling back to the
                // next URL.
                if (canceled) {
                    throw new Exception("Canceled");
                }

                // An exception whose message is exactly "Canceled" is passed on unchanged and
                // skips the failure reporting below.
                if (TextUtils.equals(e.getMessage(), "Canceled")) {
                    throw e;
                }

                long endTime = System.currentTimeMillis();
                long loadTime = endTime - startTime;
                ImageCacheTracker.logHttpEvent(context, "IMG", false, glideUrl.toStringUrl(), 0, loadTime, e, i,
                        i == model.urls.size() - 1 ? 1 : 0);

                // 18, and 1 further down, are the codes reported when no ErrorHandler is
                // configured; otherwise the handler maps the exception to its own codes.
                int error = 18;
                ErrorHandler errorHandler = ImageConfig.getInstance().getErrorHandler();
                if (errorHandler != null) {
                    error = errorHandler.getErrorMessageId(context, e);
                }
                MonitorEventSender.reportError(loadTime, System.currentTimeMillis(), glideUrl.toStringUrl(), "", null, error, MONITOR_EXTRAS);

                int errorForArgs = 1;
                if (errorHandler != null) {
                    errorForArgs = errorHandler.getErrorMessageIdForArgs(e, null);
                }
                MonitorEventSender.reportStatus(loadTime, System.currentTimeMillis(), glideUrl.toStringUrl(), "", null, errorForArgs, MONITOR_EXTRAS);
            }

            // Stops at the first attempt that assigned a stream.
            if (stream != null) {
                break;
            }
        }

        if (stream == null) {
            throw new Exception("All attempts failed");
        }

        return stream;
    }

    /**
     * Copies the GlideUrl's headers onto the request and runs it synchronously. The call is stored
     * first so that cancel() can abort it while execute() blocks.
     */
    private InputStream openUrl(GlideUrl url)
            throws Exception {
        Request.Builder requestBuilder =
            new Request.Builder().url(url.toStringUrl());
        for (Map.Entry<String, String> headerEntry : url.getHeaders().entrySet()) {
            String key = headerEntry.getKey();
            requestBuilder.addHeader(key, headerEntry.getValue());
        }
        Request request = requestBuilder.build();

        this.call = client.newCall(request);
        Response response = call.execute();
        responseBody = response.body();
        // A response outside the success range becomes an IOException, so loadWithFallback treats
        // it as a failed attempt and moves on. The body has already been stored in the field, so
        // cleanup can still close it.
        if (!response.isSuccessful()) {
            throw new IOException("Request failed with code: " + response.code());
        }

        long contentLength = responseBody.contentLength();
        // Wraps the body's byte stream together with the content length that the response
        // declares.
        stream = ContentLengthInputStream.obtain(responseBody.byteStream(), contentLength);
        return stream;
    }

    @Override
    public void cleanup() {
        try {
            if (stream != null) {
                stream.close();
            }
        } catch (IOException e) {
            // Ignored
        }
        if (responseBody != null) {
            responseBody.close();
        }
    }

    @Override
    public void cancel() {
        canceled = true;
        Call local = call;
        if (local != null) {
            local.cancel();
        }
    }

    @Override
    public String getId() {
        // Empty when the source had no URLs.
        return glideUrl != null ? glideUrl.getCacheKey() : "";
    }
}
