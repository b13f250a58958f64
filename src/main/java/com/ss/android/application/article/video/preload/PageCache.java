/*
 * Process-wide singleton cache, keyed by an article's video key, that holds per video the resolved
 * URL with its time, the chosen bitrate source and the last preload time. setUrl, putSource and
 * recordPreloadTime create an entry on first use and fill one field each, so an entry may have
 * only some fields set. preload picks and caches a source on first use, then asks the Preloader to
 * fetch either the whole video or a network-dependent prefix.
 */
package com.ss.android.application.article.video.preload;

import android.content.Context;

import com.ss.android.application.app.core.AppData;
import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.video.VideoModel;
import com.ss.android.application.article.video.bitrate.BitrateManager;
import com.ss.android.application.article.video.bitrate.VideoSource;
import com.ss.android.framework.IntentHelper;
import com.ss.android.network.utils.NetworkUtils;
import com.ss.android.utils.kit.string.StringHelper;
import com.ralvotix.proxyserver.Preloader;
import com.ralvotix.proxyserver.util.TaskExecutor;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PageCache {
    /**
     * Backed by a ConcurrentHashMap because it is written both from callers' threads and from the
     * background task in recordPreloadTime.
     */
    private Map<String, Entry> entries;

    public static class Entry {
        public String url;
        public long urlTime;
        public VideoSource source;
        public long preloadTime;
    }

    public Entry getEntry(String key) {
        return entries.get(key);
    }

    /** Drops every entry, when the page that preloaded them goes. */
    public void clear() {
        entries.clear();
    }

    public void removeEntry(String key) {
        entries.remove(key);
    }

    private static volatile PageCache ourInstance;

    public static PageCache getInstance() {
        // Double-checked locking; the volatile field makes the fully built instance visible to
        // threads that skip the lock.
        if (ourInstance == null) {
            synchronized (PageCache.class) {
                if (ourInstance == null) ourInstance = new PageCache();
            }
        }
        return ourInstance;
    }

    private PageCache() {
        entries = new ConcurrentHashMap<>();
    }

    public void setUrl(String key, String url) {
        Entry entry = entries.get(key);
        if (entry == null) {
            entry = new Entry();
            entries.put(key, entry);
        }
        entry.urlTime = System.currentTimeMillis();
        entry.url = url;
    }

    public void recordPreloadTime(final String key) {
        // The update runs asynchronously on TaskExecutor, so preloadTime may not be set yet when
        // this method returns.
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Entry entry = entries.get(key);
                if (entry == null) {
                    entry = new Entry();
                    entries.put(key, entry);
                }
                entry.preloadTime = System.currentTimeMillis();
            }
        });
    }

    public void putSource(String key, VideoSource source) {
        Entry entry = entries.get(key);
        if (entry == null) {
            entry = new Entry();
            entries.put(key, entry);
        }
        entry.source = source;
    }

    public boolean preload(Context context, Article article, boolean full) {
        if (article == null || article.mVideo.urlList == null || article.mVideo.urlList.isEmpty()) {
            return false;
        }

        // Fast path without locking: reuse a source already cached for this video.
        Entry entry = entries.get(article.getVideoKey());
        VideoSource source = entry != null ? entry.source : null;

        if (source == null) {
            // Locks on the article and re-reads the entry so concurrent preloads of the same
            // article select and store a source only once.
            synchronized (article) {
                entry = entries.get(article.getVideoKey());
                source = entry != null ? entry.source : null;
                if (source == null) {
                    source = BitrateManager.getInstance().selectSource(article.mVideo.urlProvider);
                    // Only VideoUrlItem sources are accepted, since the preload size table below
                    // is read from that type; anything else is neither cached nor preloaded.
                    if (source == null || !(source instanceof VideoModel.VideoUrlItem)) {
                        return false;
                    }

                    putSource(article.getVideoKey(), source);
                }
            }
        }

        // A source whose codec fails IntentHelper.isValid ends the preload with false.
        if (!IntentHelper.isValid(source.getCodec())) return false;

        NetworkUtils.NetworkType type = NetworkUtils.getNetworkType(context);

        // The size is looked up under the Wi-Fi or the mobile key from AppData; a missing value
        // falls back to 256 KiB, that is 262144 bytes.
        Long size = ((VideoModel.VideoUrlItem) source).preloadSize.get(
                type == NetworkUtils.NetworkType.WIFI ? AppData.getInstance().wifiPreloadSizeKey : AppData.getInstance().mobilePreloadSizeKey);
        if (size == null) size = 256 * 1024L;

        // A full preload requests Integer.MAX_VALUE bytes under the plain video key; a partial one
        // requests size bytes under the source-specific key from buildCacheKey.
        Preloader.getInstance().preload(full, false, full? Integer.MAX_VALUE :size.intValue(), full? article.getVideoKey(): buildCacheKey(article, source),
                source.getCodec());
        return true;
    }

    public String buildCacheKey(Article article, VideoSource source) {
        if (article == null) return null;
        // Example: video key "v1" with a codec hashing to "ab" gives "v1_ab", so different sources
        // of one video get separate cache keys; without a source the plain video key is used.
        if (source != null) return article.getVideoKey() + "_" + StringHelper.hash(source.getCodec());
        return article.getVideoKey();
    }
}
