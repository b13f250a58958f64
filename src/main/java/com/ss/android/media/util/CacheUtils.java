package com.ss.android.media.util;

import android.content.Context;

import java.io.File;

public class CacheUtils {
    /** The app's external cache folder, or its internal one when no external storage is mounted. */
    public static String getCacheDirPath(Context context) {
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        // Null when neither folder is available.
        return dir != null ? dir.getAbsolutePath() : null;
    }
}
