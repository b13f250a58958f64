package com.ralvotix.proxyserver;

import com.ralvotix.proxyserver.media.MediaInfo;
import com.ralvotix.proxyserver.media.MediaInfoCache;
import com.ralvotix.proxyserver.media.PreloadFlag;
import com.ralvotix.proxyserver.util.TaskExecutor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Response;

/**
 * Loads the first bytes of a video (all of it for a download) into a cache ahead of playing, so
 * that the proxy server answers them from the disk.
 */
public class Preloader {
    private static final Preloader INSTANCE = new Preloader();
    /**
     * Keys that preload skips unless forced; changed through setEnabled.
     */
    private final Set<String> disabled = ConcurrentHashMap.newKeySet();
    /**
     * One lock per key, so loads of the same key run one at a time and never write its file
     * together.
     */
    private final Map<String, Object> locks = new ConcurrentHashMap<>();
    /**
     * Bumped by cancelAll; a load stops writing once this differs from the value taken when it was
     * queued.
     */
    private final AtomicInteger generation = new AtomicInteger();
    private volatile DiskLruCache diskLruCache;
    private volatile DiskCache diskCache;
    private volatile MediaInfoCache mediaInfoCache;

    public static Preloader getInstance() {
        return INSTANCE;
    }

    public void setDiskLruCache(DiskLruCache cache) {
        diskLruCache = cache;
    }

    public void setDiskCache(DiskCache cache) {
        diskCache = cache;
    }

    public void setMediaInfoCache(MediaInfoCache cache) {
        mediaInfoCache = cache;
    }

    public void preload(int size, String key, String url) {
        preload(false, false, size, key, url);
    }

    /**
     * Loads the first size bytes of url under key, into the download cache when download is set
     * and one exists, else into the preload cache; force loads a key even when it is disabled.
     */
    public void preload(final boolean download, boolean force, final int size, final String key, final String url) {
        if (key == null || url == null || (!force && disabled.contains(key))) {
            return;
        }
        // Taken before queuing, so a cancelAll between now and the run also stops this load.
        final int started = generation.get();
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                load(download, size, key, url, started);
            }
        });
    }

    private void load(boolean download, int size, String key, String url, int started) {
        DiskCache cache = cacheFor(download);
        ProxyListener listener = ProxyHttpClient.listener;
        if (cache == null) {
            if (listener != null) {
                listener.onPreloadResult(false, url, new IllegalStateException("no cache"));
            }
            return;
        }
        Object lock = locks.computeIfAbsent(key, k -> new Object());
        synchronized (lock) {
            File file = cache.fileFor(key);
            long have = file.length();
            try {
                MediaInfo info = info(key);
                // Fetches only while the file is short of size, or of the full length when that is
                // smaller. E.g. size 500000, video 300000, have 300000: nothing is fetched.
                if (have < (info == null ? size : Math.min(size, info.contentLength))) {
                    // Asks for bytes have to size-1; size Integer.MAX_VALUE asks for everything to
                    // the end.
                    try (Response resp = ProxyServer.openOrigin(key, url, have, size == Integer.MAX_VALUE ? -1 : size - 1, PreloadFlag.PRELOAD)) {
                        if (!resp.isSuccessful()) {
                            throw new IOException("HTTP " + resp.code() + " for " + url);
                        }
                        // a server that ignores the range sends the whole file again
                        boolean append = resp.code() == 206;
                        // On a 200 the file is written again from byte 0 instead of appended to.
                        have = append ? have : 0;
                        InputStream in = resp.body().byteStream();
                        try (OutputStream out = new FileOutputStream(file, append)) {
                            byte[] buffer = new byte[16 * 1024];
                            for (int n; have < size && generation.get() == started && (n = in.read(buffer)) > 0; ) {
                                // Caps the write so the file never grows past size bytes.
                                n = (int) Math.min(n, size - have);
                                out.write(buffer, 0, n);
                                have += n;
                            }
                        }
                    }
                    // Lets a size-limited cache trim; openOrigin has now stored the full length,
                    // so info is read again.
                    cache.onWritten(key);
                    info = info(key);
                }
                // With no known length, the bytes held are reported as the total.
                int total = info == null ? (int) have : (int) info.contentLength;
                if (listener != null) {
                    listener.onProgress(download, key, (int) have, total);
                    if (download) {
                        listener.onDownloadUpdate(true, key, (int) have, total);
                    }
                    listener.onPreloadResult(true, url, null);
                }
            } catch (IOException e) {
                if (listener != null) {
                    listener.onPreloadResult(false, url, e);
                }
            }
        }
    }

    private DiskCache cacheFor(boolean download) {
        DiskCache dc = diskCache;
        return download && dc != null ? dc : diskLruCache;
    }

    private MediaInfo info(String key) {
        MediaInfoCache cache = mediaInfoCache;
        return cache == null ? null : cache.get(key, PreloadFlag.PLAY);
    }

    public long getCachedSize(boolean any, boolean download, String key) {
        DiskCache cache = cacheFor(download);
        return cache == null ? 0 : cache.fileFor(key).length();
    }

    /** The video's full length, 0 while unknown. */
    public long getTotalSize(boolean any, boolean download, String key) {
        MediaInfo info = info(key);
        return info == null ? 0 : info.contentLength;
    }

    public void setEnabled(boolean enabled, boolean any, String key) {
        if (enabled) {
            disabled.remove(key);
        } else {
            disabled.add(key);
        }
    }

    /** Stops the preloads running now; their bytes so far stay cached. */
    public void cancelAll() {
        generation.incrementAndGet();
    }
}
