package com.ss.android.application.article.video;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;

import com.alvabex.buzzvideo.R;

/** Starts the download service for a page; the page gets it in onServiceConnected. */
public class VideoDownloadDialogs {

    /** False when the context is gone or the service cannot be bound. */
    public static boolean bindDownloadServiceWithPrompt(Context context, ServiceConnection connection) {
        if (context == null || connection == null) {
            return false;
        }
        Intent intent = new Intent(context, VideoDownloadService.class);
        // BIND_AUTO_CREATE starts the service if it is not running. The caller must unbind with
        // the same connection, or the service stays bound.
        return context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    /** Tells the user the video is not downloaded and there is no network; the button runs the listener. */
    public static AlertDialog createNoConnectionDialog(Context context, DialogInterface.OnClickListener listener) {
        // This only builds the dialog and the caller shows it. With a null listener, the button
        // just dismisses.
        return new AlertDialog.Builder(context)
                .setMessage(R.string.ss_error_no_connections)
                .setPositiveButton(R.string.confirm, listener)
                .create();
    }
}
