/*
 * Plugs ImageSource models into Glide's model-loader mechanism, so each image request gets an
 * ImageStreamFetcher that downloads the bytes over OkHttp. The nested factory holds the
 * Call.Factory that it passes to every loader it builds. Its no-arg constructor reuses one
 * OkHttpClient, created lazily and shared by all factories made that way.
 */
package com.ss.android.application.app.glide.business;

import android.content.Context;

import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.ss.android.application.app.image.ImageSource;

import java.io.InputStream;

import okhttp3.Call;
import okhttp3.OkHttpClient;

public class ImageModelLoader implements ModelLoader<ImageSource, InputStream> {
    protected Context context;
    protected Call.Factory client;

    public ImageModelLoader(Context context, Call.Factory client) {
        this.client = client;
        // Keeps the application context rather than the caller's, so a loader held by Glide does
        // not hold on to the caller's context.
        this.context = context.getApplicationContext();
    }

    @Override
    public DataFetcher<InputStream> getResourceFetcher(ImageSource url, int width, int height) {
        return new ImageStreamFetcher(context, client, url);
    }

    public static class ImageModelLoaderFactory implements ModelLoaderFactory<ImageSource, InputStream> {

        private static volatile Call.Factory sharedClient;
        private Call.Factory client;

        public ImageModelLoaderFactory() {
            this(getDefaultClient());
        }

        public ImageModelLoaderFactory(Call.Factory client) {
            this.client = client;
        }

        /**
         * Double-checked locking: the volatile field lets the unlocked first check see a fully
         * built client, and the second check inside the lock stops two threads from each creating
         * one.
         */
        private static Call.Factory getDefaultClient() {
            if (sharedClient == null) {
                synchronized (ImageModelLoader.class) {
                    if (sharedClient == null) {
                        sharedClient = new OkHttpClient();
                    }
                }
            }
            return sharedClient;
        }

        @Override
        public ModelLoader<ImageSource, InputStream> build(Context context, GenericLoaderFactory multiFactory) {
            return new ImageModelLoader(context, client);
        }

        @Override
        public void teardown() {
            // Do nothing.
        }
    }
}
