package com.ss.android.application.article.video;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

/** Starts the download service for a page; the page gets it in onServiceConnected. */
public class VideoDownloadDialogs {

    /** False when the context is gone or the service cannot be bound. */
    public static boolean bindDownloadServiceWithPrompt(Context context, ServiceConnection connection) {
        if (context == null || connection == null) {
            return false;
        }
        Intent intent = new Intent(context, VideoDownloadService.class);
        return context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }
}
