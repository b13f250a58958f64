/*
 * Swaps the fetcher that Glide's OkHttp URL loader hands out for a MonitoredOkHttpFetcher, so
 * plain GlideUrl loads get the same timing and monitoring. The nested factory builds these loaders
 * around a given Call.Factory. With its no-arg constructor it uses one OkHttpClient, created
 * lazily and shared by every factory made that way.
 */
package com.ss.android.application.app.glide.business;

import android.content.Context;

import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;

import java.io.InputStream;

import okhttp3.Call;
import okhttp3.OkHttpClient;

public class MonitoredOkHttpUrlLoader extends OkHttpUrlLoader {
    protected Context context;
    protected Call.Factory client;

    public MonitoredOkHttpUrlLoader(Context context, Call.Factory client) {
        // The client is also kept here because this class creates its own fetchers and must pass
        // the client to them.
        super(client);
        this.client = client;
        this.context = context.getApplicationContext();
    }

    @Override
    public DataFetcher<InputStream> getResourceFetcher(GlideUrl url, int width, int height) {
        // Width and height are unused; the full resource at the URL is fetched.
        return new MonitoredOkHttpFetcher(context, client, url);
    }

    public static class OkHttpUrlLoaderFactory implements ModelLoaderFactory<GlideUrl, InputStream> {

        private static volatile Call.Factory sharedClient;
        private Call.Factory client;

        public OkHttpUrlLoaderFactory() {
            this(getDefaultClient());
        }

        public OkHttpUrlLoaderFactory(Call.Factory client) {
            this.client = client;
        }

        /**
         * Double-checked locking on the volatile field, using the class object of
         * OkHttpUrlLoader.Factory as the lock, so only one default client is built here.
         */
        private static Call.Factory getDefaultClient() {
            if (sharedClient == null) {
                synchronized (OkHttpUrlLoader.Factory.class) {
                    if (sharedClient == null) {
                        sharedClient = new OkHttpClient();
                    }
                }
            }
            return sharedClient;
        }

        @Override
        public ModelLoader<GlideUrl, InputStream> build(Context context, GenericLoaderFactory multiFactory) {
            return new MonitoredOkHttpUrlLoader(context, client);
        }

        @Override
        public void teardown() {
            // Do nothing.
        }
    }
}
