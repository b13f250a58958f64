/*
 * Maps image urls to files in a cache subdirectory and downloads images into it. A lazily created
 * single instance keeps the application context. loadAndSaveImage fetches the image through
 * GlideImageLoader2 on a background scheduler, copies the resulting file under a name derived from
 * the url, and reports the outcome through SaveCallback. The storage root is the app's external
 * cache folder when external storage is mounted, and the internal cache directory otherwise.
 */
package com.ss.android.application.app.image;

import android.content.Context;
import android.os.Environment;

import com.bytedance.common.utility.Logger;
import com.ss.android.application.app.glide.GlideImageLoader2;
import com.ss.android.framework.app.AppContextHolder;
import com.ss.android.framework.threadpool.ThreadPools;
import com.ss.android.utils.kit.file.FileUtils;
import com.ss.android.utils.kit.string.StringHelper;

import java.io.File;

import rx.Observer;

public class ImageCacheManager {
    private static final String TAG = "a";
    private static ImageCacheManager instance = null;
    private Context context;

    /**
     * Creates the instance on first use; the constructor reads the application context from
     * AppContextHolder.
     */
    public static ImageCacheManager getInstance() {
        if (instance == null) {
            synchronized (ImageCacheManager.class) {
                instance = new ImageCacheManager();
            }
        }
        return instance;
    }

    private ImageCacheManager() {
        context = AppContextHolder.getContext();
    }

    /**
     * Only computes where the image would be stored; it does not check that the file exists,
     * though getImageDir creates the directory. Returns null for a null or empty url.
     */
    public File getImageFile(String url, String dir){
        if (url != null && url.length() != 0) {

            String filename = StringHelper.toFileName(url);
            File file = new File(getImageDir(context, dir), filename != null? filename : "");
            Logger.debug(TAG, "getImageFileFromLocal, file-->" + file.getAbsolutePath());

            return file;
        }

        return null;
    }

    /**
     * Runs asynchronously and returns at once; a null callback is allowed and simply receives
     * nothing.
     */
    public void loadAndSaveImage(String url, String dir, SaveCallback callback) {

        Observer<File> fileSubscriber = new Observer<File>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                if (callback != null) {
                    callback.onFailure();
                }
            }

            @Override
            public void onNext(File file) {
                saveImage(file);
            }

            private void saveImage(File file) {
                // A null file produces no callback at all. Otherwise exactly one callback method
                // is called, and any exception thrown during the copy counts as a failure.
                if (file != null) {
                    try {
                        String imageDir = getImageDir(context, dir).getAbsolutePath();
                        String imageName = StringHelper.toFileName(url);
                        File fileWithExt = FileUtils.getFile(file.getAbsolutePath());
                        if (FileUtils.copyFile(fileWithExt, imageDir, imageName)) {
                            if (callback != null) {
                                // The reported path combines the same directory and url-derived
                                // name that getImageFile uses.
                                callback.onSuccess(imageDir + File.separator + imageName);
                            }
                        } else {
                            if (callback != null) {
                                callback.onFailure();
                            }
                        }
                        Logger.debug(TAG, "loadAndSaveImage, dir--> + " + imageDir +", filename-->" + imageName);
                    } catch (Exception e) {
                        if (callback != null) {
                            callback.onFailure();
                        }
                    }
                }
            }
        };
        // No observeOn is applied, so the callbacks run on the thread that emits the result, not
        // necessarily the main thread.
        GlideImageLoader2
                .downloadOrGetImage(context, url)
                .subscribeOn(ThreadPools.backgroundScheduler())
                .subscribe((Observer)fileSubscriber);
    }

    /**
     * Creates the subdirectory if it is missing. Each call repeats the storage-root choice, so the
     * result can move between external and internal storage as the mount state changes.
     */
    public static File getImageDir(Context context, String dirName) {
        File baseDir = getStorageDir(context, true);

        File dir = new File(baseDir, dirName);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    private static File getStorageDir(Context context, boolean externalFirst) {
        String sdCard = "";
        try {
            // If reading the state throws NullPointerException, sdCard stays empty and the
            // external option is skipped.
            sdCard = Environment.getExternalStorageState();
        } catch (NullPointerException e) {
        }
        File base = null;
        if (externalFirst && Environment.MEDIA_MOUNTED.equals(sdCard)) {
            base = getExternalCacheDir(context);
        }

        if (base == null) {
            base = context.getCacheDir();
        }

        if (base == null) {
            base = context.getCacheDir();
        }

        if (!base.exists()) {
            base.mkdirs();
        }
        return base;
    }

    /**
     * Builds the Android/data/<package>/cache path under external storage by hand. Returns null
     * when that folder is absent and cannot be created, letting the caller fall back to the
     * internal cache.
     */
    private static File getExternalCacheDir(Context context) {
        File dataDir = new File(new File(Environment.getExternalStorageDirectory(), "Android"),
                "data");
        File appCacheDir = new File(new File(dataDir, context.getPackageName()), "cache");
        if (!appCacheDir.exists() && !appCacheDir.mkdirs()) {
            return null;
        }
        return appCacheDir;
    }

    /**
     * onFailure carries no reason; onSuccess receives the absolute path of the saved copy.
     */
    public interface SaveCallback {
        public void onFailure();
        public void onSuccess(String path);
    }
}
