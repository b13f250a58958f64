package com.ss.android.application.app.imagecache;

import android.content.Context;

import com.ss.android.application.app.image.config.ImageConfig;
import com.ss.android.application.app.image.listener.ImageResultListener;

/**
 * Hands each image download's outcome to the download listener set in {@link ImageConfig}.
 */
public final class ImageCacheTracker {
    private ImageCacheTracker() {
    }

    public static void logHttpEvent(Context context, String endpoint, boolean succeeded, String url,
                                    long contentLength, long latency, Throwable failure) {
        // This overload is for a download with a single URL: index 0 and lastUrl 1.
        logHttpEvent(context, endpoint, succeeded, url, contentLength, latency, failure, 0, 1);
    }

    public static void logHttpEvent(Context context, String endpoint, boolean succeeded, String url,
                                    long contentLength, long latency, Throwable failure, int urlIndex, int lastUrl) {
        ImageResultListener listener = ImageConfig.getInstance().getDownloadListener();
        // No listener means no event is built and nothing is recorded for this download.
        if (listener == null) {
            return;
        }
        HttpLoadEvent event = new HttpLoadEvent(endpoint, url, succeeded);
        event.contentLength = contentLength;
        event.latency = latency;
        event.failure = failure;
        event.urlIndex = urlIndex;
        // All fields are filled before the listener sees the event, since it may call toJson at
        // once.
        event.lastUrl = lastUrl;
        listener.onImageResult(context, event);
    }
}
