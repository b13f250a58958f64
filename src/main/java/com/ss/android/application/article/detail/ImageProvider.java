/*
 * Content provider that only serves file reads: openFile turns a URI into a cached image file.
 * resolveImageFile decodes a path segment holding deflated JSON with image URLs, returns the
 * disk-cached file for the first URL when present, and otherwise, if the URI form allows network,
 * starts an asynchronous download and returns null. When the download emits, fetchImage tags the
 * request params and calls the registered ImageListeners on the main thread, passing a cache-only
 * URI they can open again. The query, insert, update, delete and type methods return empty
 * results.
 */
package com.ss.android.application.article.detail;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Base64;

import com.bytedance.common.utility.Logger;
import com.alvabex.buzzvideo.R;
import com.ss.android.application.app.glide.GlideImageLoader2;
import com.ss.android.framework.image.ImageExtras;
import com.ss.android.framework.threadpool.ThreadPools;
import com.ss.android.utils.kit.collection.ListenerList;
import com.ss.android.utils.kit.string.StringHelper;
import com.ss.android.utils.kit.string.StringUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.Inflater;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

import org.json.JSONArray;
import org.json.JSONObject;

public class ImageProvider extends ContentProvider {
    /**
     * Shared inflate target for all calls, guarded by synchronizing on itself; its size caps the
     * decoded JSON below 4096 bytes.
     */
    static final byte[] inflateBuffer = new byte[4096];
    /**
     * Receivers of download results; fetchImage calls them on the main thread.
     */
    static ListenerList<ImageListener> listeners = new ListenerList<>();

    /**
     * Carries one pending download to the listeners. Equality and hash use params only, so two
     * requests with the same index and url are equal whatever their images, extra or requestId.
     */
    static class RequestInfo {
        public final List<ImageExtras> images;
        public final Map<String, Object> params;
        public final String extra;
        public final long requestId;

        public RequestInfo(String extra, Map<String, Object> params, List<ImageExtras> images, long requestId) {
            this.params = params;
            this.extra = extra;
            this.images = images;
            this.requestId = requestId;
        }

        @Override
        public String toString() {
            return "RequestInfo(" + this.params + ")";
        }

        @Override
        public boolean equals(Object object) {
            if (object instanceof RequestInfo) {
                return this.params.equals(((RequestInfo) object).params);
            }
            return false;
        }

        @Override
        public int hashCode() {
            return this.params.hashCode();
        }
    }

    public interface ImageListener {
        void onImageReady(String extra, Map<String, Object> params, long requestId);
    }

    @Override
    public boolean onCreate() {
        return false;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File file = resolveImageFile(getContext(), uri);
        if (file != null) {
            return ParcelFileDescriptor.open(file, 268435456);
        }
        return null;
    }

    /**
     * Returns the cached file for a provider URI, or null for a malformed URI, a cache miss, or
     * any parse or decode failure.
     */
    public static File resolveImageFile(Context context, Uri uri) {
        if (Logger.isDebug()) {
            Logger.debug("com.ss.android.application.article.detail.ImageProvider", "== request image " + uri);
        }
        if (uri == null) {
            return null;
        }
        // Paths: image/{option}/{data} or getimage/{option}/{data}/{id}/{index}/{extra}
        List<String> segments = uri.getPathSegments();
        if (segments == null) {
            return null;
        }
        int len = segments.size();
        if (len < 3) {
            return null;
        }
        String command = segments.get(0);
        boolean allowNetwork = true;
        String cacheOption = segments.get(1);
        String encoded = segments.get(2);
        // The listener URL always uses the three-segment image form, so reopening it only reads
        // the cache and never starts another download.
        String url = "content://com.ss.android.application.article.detail.ImageProvider1211/image/" + cacheOption + "/" + encoded;
        String extra = "";
        if ("image".equals(command)) {
            // Example: image/full/DATA is valid, image/full/DATA/7 is rejected, and getimage needs
            // exactly six segments such as getimage/full/DATA/42/0/tag.
            if (len != 3) {
                return null;
            }
            allowNetwork = false;
        } else if (!"getimage".equals(command)) {
            return null;
        } else {
            if (len != 6) {
                return null;
            }
            extra = segments.get(5);
            // A getimage request with option none behaves like image: cache only.
            if ("none".equals(cacheOption)) {
                allowNetwork = false;
            }
        }
        try {
            List<ImageExtras> imageList = new ArrayList<>();
            // The data segment is URL-safe Base64 of deflated JSON
            byte[] buf = Base64.decode(encoded, 8);
            Inflater inflater = new Inflater();
            inflater.setInput(buf);
            String jsonStr;
            // The lock keeps concurrent provider calls from writing the shared buffer at the same
            // time.
            synchronized (inflateBuffer) {
                int len2 = inflater.inflate(inflateBuffer);
                inflater.end();
                // Zero means nothing was inflated; a result that fills all 4096 bytes may be cut
                // short, so it is rejected too.
                if (len2 <= 0 || len2 >= inflateBuffer.length) {
                    return null;
                }
                jsonStr = new String(inflateBuffer, 0, len2, "UTF-8");
            }
            // Expected shape is {"origin":{"uri":...,"urls":[...]}}; a missing key throws and is
            // caught below.
            JSONObject json = new JSONObject(jsonStr).getJSONObject("origin");
            String originalUrl = json.getString("uri");
            String shortUrl = StringHelper.toCacheKey(originalUrl);
            JSONArray urls = json.getJSONArray("urls");
            int count = urls.length();
            for (int i = 0; i < count; i++) {
                String u = urls.getString(i);
                // Empty entries are skipped; only the first kept URL is used for the cache lookup
                // and the download.
                if (!StringUtils.isEmpty(u)) {
                    imageList.add(new ImageExtras(u));
                }
            }
            if (!imageList.isEmpty()) {
                File file = GlideImageLoader2.getCachedFile(context, imageList.get(0).key);
                if (file != null && file.exists() && file.isFile()) {
                    GlideImageLoader2.onCacheHit(context, imageList.get(0).key);
                    return file;
                }
            }
            // This check must come before reading segments 3 and 4, which the image form does not
            // have.
            if (!allowNetwork) {
                return null;
            }
            // Non-numeric ids throw NumberFormatException, caught below; e.g.
            // getimage/full/DATA/0/2/tag stops here because groupId 0 fails the check.
            long groupId = Long.parseLong(segments.get(3));
            int position = Integer.parseInt(segments.get(4));
            if (shortUrl == null || groupId <= 0 || position < 0) {
                return null;
            }
            if (Logger.isDebug()) {
                Logger.debug("com.ss.android.application.article.detail.ImageProvider", "image cache miss, inqueue: " + originalUrl);
            }
            // The params map is handed to listeners and later gains a type or tip entry in
            // fetchImage.
            Map<String, Object> paramsObj = new HashMap<>();
            paramsObj.put("index", Integer.valueOf(position));
            paramsObj.put("url", url);
            if (!imageList.isEmpty()) {
                fetchImage(context, imageList.get(0).key, new RequestInfo(extra, paramsObj, imageList, groupId));
            }
            // A miss always yields null here; the image reaches callers only through the listener
            // callback.
            return null;
        } catch (Exception e) {
            Logger.error("com.ss.android.application.article.detail.ImageProvider", "proivde image exception: " + e);
            return null;
        }
    }

    /**
     * Starts the download for imageUri and, on each emitted file, notifies listeners with the
     * request's extra, params and groupId as requestId. Only onNext reports; completion and errors
     * send nothing.
     */
    private static void fetchImage(final Context context, String imageUri, final RequestInfo info) {
        // Download runs on the background pool with results observed on the main thread.
        GlideImageLoader2.downloadOrGetImage(context, imageUri).subscribeOn(ThreadPools.backgroundScheduler())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<File>() {
            @Override
            public void onNext(File file) {
                GlideImageLoader2.onImageDownloaded(context, file);
                // A file marks the params as type origin; a null file instead adds the localized
                // tap-to-retry tip.
                if (file != null) {
                    info.params.put("type", "origin");
                    Logger.info("com.ss.android.application.article.detail.ImageProvider", "downloadOrGetImage onNext, file path-->" + file.getAbsolutePath());
                } else {
                    info.params.put("tip", context.getResources().getString(R.string.ss_tap_to_retry));
                }
                Iterator<ImageListener> it = ImageProvider.listeners.iterator();
                while (it.hasNext()) {
                    ImageListener l = it.next();
                    if (l != null && info != null) {
                        l.onImageReady(info.extra, info.params, info.requestId);
                    }
                }
            }

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable t) {
            }
        });
    }
}
