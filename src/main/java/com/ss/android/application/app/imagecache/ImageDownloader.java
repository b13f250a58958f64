package com.ss.android.application.app.imagecache;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.Toast;

import com.alvabex.buzzvideo.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

/**
 * Saves an image from its URL to the device's gallery, and names the cache file of an image key.
 */
public class ImageDownloader {
    /** Told on the main thread whether the image was saved. */
    public interface Callback {
        void onSaved(boolean success);
    }

    private final Context appContext;
    private final boolean quiet;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** quiet: no toast tells the user the result. */
    public ImageDownloader(Context context, boolean quiet) {
        // The application context is kept because the save thread can outlive the calling
        // activity.
        this.appContext = context.getApplicationContext();
        this.quiet = quiet;
    }

    public void saveImage(Activity activity, final String url, final Callback callback) {
        // A null or empty url fails without starting a thread. The result still comes later
        // through the main handler.
        if (url == null || url.isEmpty()) {
            finish(false, callback);
            return;
        }
        // The download runs off the main thread, because Android forbids network calls there.
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean saved = false;
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    InputStream in = connection.getInputStream();
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    // Saved only when the bytes decode to a bitmap and MediaStore returns a URI.
                    // The title is the url's MD5 name.
                    saved = bitmap != null && MediaStore.Images.Media.insertImage(
                            appContext.getContentResolver(), bitmap, toDatFileName(url), null) != null;
                } catch (Exception e) {
                    saved = false;
                } finally {
                    // The connection is released on both success and failure.
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                finish(saved, callback);
            }
        }, "image-save").start();
    }

    /**
     * Always posts, even from the main thread, so the callback never runs inside the saveImage
     * call.
     */
    private void finish(final boolean saved, final Callback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!quiet) {
                    Toast.makeText(appContext, saved ? R.string.image_save_success : R.string.image_save_failed, Toast.LENGTH_SHORT).show();
                }
                if (callback != null) {
                    callback.onSaved(saved);
                }
            }
        });
    }

    /**
     * The folder where images to share are written: the app's own pictures folder on external
     * storage (its files folder where there is none), created when missing.
     */
    public String getPublicDir() {
        java.io.File dir = appContext.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES);
        // getExternalFilesDir gives null when external storage is not available.
        if (dir == null) {
            dir = new java.io.File(appContext.getFilesDir(), "pictures");
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /** The cache file name of an image key: the MD5 of the key in hex, with ".dat". */
    public String toDatFileName(String key) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Each byte becomes two lowercase hex digits: 16 MD5 bytes give 32 characters,
                // plus ".dat".
                sb.append(String.format("%02x", b));
            }
            return sb.append(".dat").toString();
        } catch (Exception e) {
            // Used only when MD5 or UTF-8 is missing. The hash can be negative, e.g. "-12345.dat".
            return String.valueOf(key.hashCode()) + ".dat";
        }
    }
}
