package com.alvabex.feature.fantasy.utils;

import android.content.Context;

import java.io.File;

/**
 * Where the game keeps its files.
 */
public class StorageHelper {

    /** The folder for saved pictures, made if missing. */
    public static String getImageDir(Context context) {
        // External app storage can be unavailable (null), so internal app files are used instead.
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            base = context.getFilesDir();
        }
        File dir = new File(base, "fantasy_images");
        if (!dir.exists()) {
            // The mkdirs result is not checked; the path is returned either way.
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
}
