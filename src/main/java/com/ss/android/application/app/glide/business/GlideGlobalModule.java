package com.ss.android.application.app.glide.business;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.cache.DiskCache;
import com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.GlideModule;
import com.ss.android.application.app.image.ImageSource;

import java.io.File;
import java.io.InputStream;

/**
 * The app's Glide setup (named in the manifest's meta-data): one disk cache in the app's cache
 * folder, URLs fetched through the monitored OkHttp loader and ImageSource models through the
 * loader that falls back across their URL list.
 */
public class GlideGlobalModule implements GlideModule {

    /** The disk cache Glide writes to; the same instance is handed back for each call. */
    public static DiskCache getDiskCache(Context context) {
        // This uses Glide's default folder name and size under getCacheDir, a place the system may
        // clear when storage runs low.
        return DiskLruCacheWrapper.get(new File(context.getCacheDir(), DiskCache.Factory.DEFAULT_DISK_CACHE_DIR),
                DiskCache.Factory.DEFAULT_DISK_CACHE_SIZE);
    }

    @Override
    public void applyOptions(final Context context, GlideBuilder builder) {
        builder.setDiskCache(new DiskCache.Factory() {
            @Override
            public DiskCache build() {
                // The factory returns the shared cache, so callers of getDiskCache read the same
                // files Glide writes.
                return getDiskCache(context);
            }
        });
    }

    @Override
    public void registerComponents(Context context, Glide glide) {
        // This replaces Glide's GlideUrl loader, so every URL load goes through the monitored
        // OkHttp loader.
        glide.register(GlideUrl.class, InputStream.class, new MonitoredOkHttpUrlLoader.OkHttpUrlLoaderFactory());
        glide.register(ImageSource.class, InputStream.class, new ImageModelLoader.ImageModelLoaderFactory());
    }
}
