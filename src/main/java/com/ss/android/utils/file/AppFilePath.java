package com.ss.android.utils.file;

import android.content.Context;

import java.io.File;

/**
 * The app's own folders for files it hands to other apps through AppFileProvider.
 */
public class AppFilePath {
    private static final AppFilePath INSTANCE = new AppFilePath();

    public static AppFilePath getInstance() {
        return INSTANCE;
    }

    /**
     * The folder for photos taken or cropped for the profile: "photo" under the app's cache,
     * created when missing.
     */
    public File takePhotoFile(Context context) {
        // This sits in the cache folder, so the system may delete these files when space runs low.
        // Keep nothing here that must last.
        File dir = new File(context.getCacheDir(), "photo");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
