package com.alvabex.feature.fantasy.download;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads the app's update package into the app's cache on a thread of its own. The handler
 * gets message 1 when the download starts and message 2 when it ended; on success 2 carries the
 * file, on failure null.
 */
public class DownloadTask extends Thread {
    public static final int MSG_START = 1;
    public static final int MSG_END = 2;

    private final File target;
    private final String url;
    private final Handler handler;

    public DownloadTask(Context context, String url, Handler handler) {
        this.target = new File(context.getCacheDir(), "fantasy_update.apk");
        this.url = url;
        this.handler = handler;
    }

    @Override
    public void run() {
        handler.sendEmptyMessage(MSG_START);
        File result = null;
        Request request;
        try {
            request = new Request.Builder().url(url).build();
        } catch (IllegalArgumentException e) {
            handler.sendMessage(Message.obtain(handler, MSG_END, null));
            return;
        }
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            if (response.isSuccessful() && response.body() != null) {
                try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(target)) {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                }
                result = target;
            }
        } catch (IOException e) {
            target.delete();
        }
        handler.sendMessage(Message.obtain(handler, MSG_END, result));
    }
}
