/*
 * Wraps Glide's OkHttpStreamFetcher for a single GlideUrl and adds timing, logging and monitoring.
 * loadData records the start time. If it fails for a reason other than cancellation, it logs and
 * reports the error and remembers it. cleanup, which Glide calls after the load, then reports a
 * final status: 200 on success, or the handler's code for the recorded failure. It also registers
 * the load with GlideLoadMonitor before the parent releases its resources.
 */
package com.ss.android.application.app.glide.business;

import android.content.Context;
import android.text.TextUtils;

import com.bumptech.glide.Priority;
import com.bumptech.glide.integration.okhttp3.OkHttpStreamFetcher;
import com.bumptech.glide.load.model.GlideUrl;
import com.bytedance.common.utility.Logger;
import com.bytedance.framwork.core.monitor.MonitorEventSender;
import com.ss.android.application.app.image.config.ErrorHandler;
import com.ss.android.application.app.image.config.ImageConfig;
import com.ss.android.application.app.imagecache.ImageCacheTracker;

import java.io.InputStream;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class MonitoredOkHttpFetcher extends OkHttpStreamFetcher {
    public static String TAG = "f";
    private int contentLength;
    /**
     * Set in loadData; cleanup measures the elapsed time from it.
     */
    private long startTime;
    private boolean hasFailed;
    private GlideUrl glideUrl;
    private Context context;
    private Throwable failure;
    private static JSONObject MONITOR_EXTRAS = new JSONObject();

    static {
        try {
            MONITOR_EXTRAS.put("image", 1);
        } catch (JSONException e) {
            ;
        }
    }

    @Override
    public InputStream loadData(Priority priority) throws Exception {
        Logger.debug(TAG, "load Data: " + getId());
        startTime = System.currentTimeMillis();
        try {
            InputStream stream = super.loadData(priority);
            // Recorded for the success event that cleanup logs.
            contentLength = stream.available();
            return stream;
        } catch (Exception e) {
            // Cancellations are rethrown as they are, without setting hasFailed, so cleanup treats
            // them as not failed.
            if (TextUtils.equals(e.getMessage(), "Canceled")) {
                throw e;
            }
            long loadTime = System.currentTimeMillis() - startTime;
            Logger.debug(TAG, "loadData exception: " + getId() + " " + loadTime + " " + e.getMessage());
            ImageCacheTracker.logHttpEvent(context, "IMG", false, glideUrl.toStringUrl(), 0, loadTime, e);

            int error = 18;
            ErrorHandler errorHandler = ImageConfig.getInstance().getErrorHandler();
            if (errorHandler != null) {
                error = errorHandler.getErrorMessageId(context, e);
            }
            MonitorEventSender.reportError(loadTime, System.currentTimeMillis(), glideUrl.toStringUrl(), "", null, error, MONITOR_EXTRAS);

            // These two fields carry the failure into cleanup, which reports it again as the final
            // status.
            hasFailed = true;
            failure = e;
            throw e;
        }
    }

    @Override
    public void cleanup() {
        long loadTime = System.currentTimeMillis() - startTime;

        if (!hasFailed) {
            ImageCacheTracker.logHttpEvent(context, "IMG", true, getId(), contentLength, loadTime, null);
            Logger.debug(TAG, "cleanup: " + getId());
        }

        // 200 stands for success. The handler's mapping replaces it only when loadData recorded a
        // failure and a handler is configured.
        int error = 200;
        ErrorHandler errorHandler = ImageConfig.getInstance().getErrorHandler();
        if (hasFailed && errorHandler != null) {
            error = errorHandler.getErrorMessageIdForArgs(failure, null);
        }
        MonitorEventSender.reportStatus(loadTime, System.currentTimeMillis(), glideUrl.toStringUrl(), "", null, error, MONITOR_EXTRAS);

        GlideLoadMonitor.INSTANCE.registerConfig(glideUrl.toStringUrl(), getId(), contentLength, loadTime, true);
        // The parent's cleanup runs last, after all of the reporting above.
        super.cleanup();
    }

    @Override
    public void cancel() {
        Logger.debug(TAG, "cancel: " + getId());
        super.cancel();
    }

    public MonitoredOkHttpFetcher(Context context, Call.Factory client, GlideUrl url) {
        super(client, url);
        this.glideUrl = url;
        this.context = context;
    }
}
