package com.ss.android.media.util;

import android.content.ContentValues;
import android.content.Context;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers of the video maker: existence checks and saving a made video to the gallery.
 */
public class MediaFileUtils {

    public static boolean isFileExists(String path) {
        // A null or empty path counts as missing.
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    /**
     * Copies the video into the public movies folder and registers it in the media store.
     * Returns the copy, or null when the video could not be copied.
     */
    public static File saveVideoToGallery(Context context, String videoPath, long time, int width, int height,
                                          long duration) {
        if (!isFileExists(videoPath)) {
            return null;
        }
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        // The folder is made when missing; null when that fails.
        if (dir == null || (!dir.exists() && !dir.mkdirs())) {
            return null;
        }
        // The name comes from time, so the same time overwrites an earlier copy.
        File target = new File(dir, "VID_" + time + ".mp4");
        try (InputStream in = new FileInputStream(videoPath); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            return null;
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DATA, target.getAbsolutePath());
        values.put(MediaStore.Video.Media.DISPLAY_NAME, target.getName());
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        // The media store reads DATE_TAKEN as milliseconds since the epoch, so time is expected in
        // ms.
        values.put(MediaStore.Video.Media.DATE_TAKEN, time);
        values.put(MediaStore.Video.Media.WIDTH, width);
        values.put(MediaStore.Video.Media.HEIGHT, height);
        values.put(MediaStore.Video.Media.DURATION, duration);
        // Measured after the copy is complete.
        values.put(MediaStore.Video.Media.SIZE, target.length());
        // The insert result is not checked; the copy is returned either way.
        context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        return target;
    }
}
