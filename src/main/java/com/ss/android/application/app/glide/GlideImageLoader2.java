package com.ss.android.application.app.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bytedance.common.utility.Logger;
import com.ss.android.application.app.image.ImageViewTouch;
import com.ss.android.uilib.base.SSImageView;

import java.io.File;

import rx.Observable;

/**
 * Static front end of the image loader: every call is handed to the one {@link ImageLoader} of the
 * process, a {@link GlideImageLoader} created on first use.
 */
public final class GlideImageLoader2 {
    private static volatile ImageLoader sLoader;

    private GlideImageLoader2() {
    }

    /** Outcome of a load into a view: the loaded size, or a failure. */
    public interface ImageLoadCallback {
        void onLoaded(int width, int height);

        void onFailed();
    }

    /** Outcome of a load of a bare drawable. */
    public interface DrawableCallback {
        void onResult(boolean success, Drawable drawable);
    }

    /** The loading work behind this front end. */
    public interface ImageLoader {
        void loadWithOptions(Object context, Object model, SSImageView view, int placeHolder, ImageLoadCallback callback, int width, int height, boolean forAnimation);

        void loadWithCallback(Object context, Object model, SSImageView view, int placeHolder, ImageLoadCallback callback);

        void loadRounded(Object context, Object model, SSImageView view, int radius, int placeHolder, int width, boolean circle);

        void loadDrawableCallback(Object context, Object model, int width, int height, DrawableCallback callback);

        void loadWithRadii(Object context, Object model, SSImageView view, float[] radii, int placeHolder, int width);

        void loadWithPlaceholder(Object context, Object model, SSImageView view, Drawable placeHolder);

        void loadCircleDrawable(Object context, Object model, DrawableCallback callback);

        void loadWithPlaceholderNoCache(Object context, Object model, SSImageView view, Drawable placeHolder, boolean forAnimation);

        Observable<File> downloadFile(Object context, Object model);

        Observable<Bitmap> fetchBitmap(Object context, Object model, SSImageView view, boolean forAnimation);

        void loadSized(Object context, Object model, int width, int height);

        File getCacheFile(Context context, String model);

        void clearMemory(Context context);

        void trimMemory(Context context, int level);

        void pauseRequests(Object context);

        void resumeRequests(Object context);

        void release(Object context);

        boolean isPaused(Object context);

        void loadIntoTouchView(Object context, Object model, ImageViewTouch view, ImageLoadCallback callback);
    }

    public static ImageLoader getInstance() {
        if (sLoader == null) {
            synchronized (GlideImageLoader2.class) {
                if (sLoader == null) {
                    sLoader = new GlideImageLoader();
                }
            }
        }
        return sLoader;
    }

    private static Drawable drawableOf(SSImageView view, int resId) {
        return resId == 0 ? null : view.getContext().getResources().getDrawable(resId);
    }

    public static void loadImage(Object context, Object model, SSImageView view) {
        loadImage(context, model, view, 0);
    }

    public static void loadImage(Object context, Object model, SSImageView view, int placeHolder) {
        getInstance().loadWithOptions(context, model, view, placeHolder, null, 0, 0, false);
    }

    public static void loadImage(Object context, Object model, SSImageView view, Drawable placeHolder) {
        getInstance().loadWithPlaceholder(context, model, view, placeHolder);
    }

    public static void loadImage(Object context, Object model, SSImageView view, float[] radii) {
        getInstance().loadWithRadii(context, model, view, radii, 0, 0);
    }

    public static void loadImage(Object context, Object model, SSImageView view, int placeHolder, ImageLoadCallback callback) {
        getInstance().loadWithCallback(context, model, view, placeHolder, callback);
    }

    public static void loadImage(Object context, Object model, SSImageView view, int placeHolder, ImageLoadCallback callback, int width, int height, boolean forAnimation) {
        getInstance().loadWithOptions(context, model, view, placeHolder, callback, width, height, forAnimation);
    }

    /** Rounded corners of the given radius. */
    public static void loadImage(Object context, Object model, SSImageView view, int radius, int width, int placeHolder) {
        getInstance().loadRounded(context, model, view, radius, placeHolder, width, false);
    }

    /** A local file that may have changed under the same path skips the caches. */
    public static void loadImage(Object context, Object model, SSImageView view, int placeHolder, boolean skipCache) {
        if (skipCache) {
            getInstance().loadWithPlaceholderNoCache(context, model, view, drawableOf(view, placeHolder), false);
        } else {
            loadImage(context, model, view, placeHolder);
        }
    }

    public static void loadImage(Object context, Object model, int width, int height, DrawableCallback callback) {
        getInstance().loadDrawableCallback(context, model, width, height, callback);
    }

    public static void loadImage(Object context, Object model, DrawableCallback callback) {
        getInstance().loadDrawableCallback(context, model, Integer.MIN_VALUE, Integer.MIN_VALUE, callback);
    }

    public static void load(Object context, Object model, SSImageView view) {
        loadImage(context, model, view);
    }

    public static void load(Object context, Object model, SSImageView view, int placeHolder) {
        loadImage(context, model, view, placeHolder);
    }

    public static void load(Object context, Object model, SSImageView view, Drawable placeHolder) {
        loadImage(context, model, view, placeHolder);
    }

    public static void load(Object context, Object model, SSImageView view, float[] radii) {
        loadImage(context, model, view, radii);
    }

    public static void load(Object context, Object model, SSImageView view, int placeHolder, ImageLoadCallback callback, int width, int height, boolean forAnimation) {
        loadImage(context, model, view, placeHolder, callback, width, height, forAnimation);
    }

    public static void load(Object context, Object model, DrawableCallback callback) {
        loadImage(context, model, callback);
    }

    public static void loadDrawable(Object context, Object model, DrawableCallback callback) {
        loadImage(context, model, callback);
    }

    public static void loadImageWithPlaceholder(Object context, Object model, SSImageView view, int radius, int width, int placeHolder) {
        loadImage(context, model, view, radius, width, placeHolder);
    }

    public static void loadRoundedImage(Object context, Object model, SSImageView view, int radius, int placeHolder, int width, boolean circle) {
        getInstance().loadRounded(context, model, view, radius, placeHolder, width, circle);
    }

    public static void loadWithPlaceholder(Object context, Object model, SSImageView view, int placeHolder) {
        loadImage(context, model, view, placeHolder);
    }

    public static void loadWithPlaceholder(Object context, Object model, SSImageView view, Drawable placeHolder) {
        loadImage(context, model, view, placeHolder);
    }

    public static void loadWithPlaceholderRes(Object context, Object model, SSImageView view, int placeHolder) {
        loadImage(context, model, view, placeHolder);
    }

    public static void loadWithResPlaceholder(Object context, Object model, SSImageView view, int placeHolder) {
        loadImage(context, model, view, placeHolder);
    }

    /** Avatars load cropped to a circle. */
    public static void loadAvatar(Object context, Object model, SSImageView view) {
        loadAvatar(context, model, view, 0);
    }

    public static void loadAvatar(Object context, Object model, SSImageView view, int placeHolder) {
        getInstance().loadRounded(context, model, view, 0, placeHolder, 0, true);
    }

    public static void loadAvatar(Object context, Object model, SSImageView view, Drawable placeHolder) {
        loadImage(context, model, view, placeHolder);
    }

    public static void loadLocalImage(Object context, Object model, SSImageView view, int placeHolder, boolean skipCache) {
        loadImage(context, model, view, placeHolder, skipCache);
    }

    public static void loadLocalAvatar(Object context, Object model, SSImageView view, Drawable placeHolder, boolean skipCache) {
        if (skipCache) {
            getInstance().loadWithPlaceholderNoCache(context, model, view, placeHolder, false);
        } else {
            loadImage(context, model, view, placeHolder);
        }
    }

    public static void loadInto(Object context, Object model, SSImageView view) {
        loadImage(context, model, view);
    }

    public static void loadInto(Object context, Object model, SSImageView view, int placeHolder) {
        loadImage(context, model, view, placeHolder);
    }

    public static void loadInto(Object context, Object model, ImageViewTouch view, ImageLoadCallback callback) {
        getInstance().loadIntoTouchView(context, model, view, callback);
    }

    /** Fetches into the caches at the original size, with no view. */
    public static void preload(Object context, Object model) {
        getInstance().loadSized(context, model, 0, 0);
    }

    public static Observable<Bitmap> loadBitmap(Object context, Object model, boolean forAnimation) {
        return getInstance().fetchBitmap(context, model, null, forAnimation);
    }

    /** The cached file of the model, downloading it first when it is not cached. */
    public static Observable<File> downloadOrGetImage(Object context, Object model) {
        return getInstance().downloadFile(context, model);
    }

    public static File getCachedFile(Context context, String key) {
        return getInstance().getCacheFile(context, key);
    }

    /** An image served from the disk cache with no download (the article image provider's hit). */
    public static void onCacheHit(Context context, String key) {
        Logger.debug("GlideImageLoader2", "image cache hit: " + key);
    }

    /** The end of a download the image provider asked for: the file, or null when it failed. */
    public static void onImageDownloaded(Context context, File file) {
        Logger.debug("GlideImageLoader2", "image downloaded: " + (file == null ? null : file.getPath()));
    }

    public static void clearMemory(Context context) {
        getInstance().clearMemory(context);
    }

    public static void trimMemory(Context context, int level) {
        getInstance().trimMemory(context, level);
    }
}
