/*
 * Keeps one shared registry of cache objects, keyed by resolved directory path, so building the
 * same directory twice returns the same instance. A non-empty current key is hashed with SHA-1 and
 * placed as a subdirectory in every path the builder resolves. Switching to a different key calls
 * clear on every registered cache and empties the registry. The key is read when setCacheDir runs,
 * so switchKey must come before a builder's setCacheDir for the new key to take effect.
 */
package com.ss.android.i18n.cache;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import com.ss.android.i18n.cache.base.CacheAccess;
import com.ss.android.i18n.cache.impl.CacheAccessImpl;

import java.io.File;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 缓存管理器
 *
 */
public class CacheManager {
    /**
     * Each map key is the full path produced by setCacheDir; the concurrent map lets builders on
     * several threads look up and insert entries.
     */
    private final Map<String, CacheAccess> caches;
    private String currentKey;

    private CacheManager() {
        caches = new ConcurrentHashMap<>();
        currentKey = "";
    }

    /**
     * The holder class is loaded, and the instance created, only on the first getInstance call.
     */
    private static class SingletonHolder {
        private static CacheManager INSTANCE = new CacheManager();
    }

    public static CacheManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * An unchanged key, including "" to "", keeps the existing caches; any change, even to null,
     * evicts them first.
     */
    public synchronized void switchKey(String newKey) {
        if (!TextUtils.equals(currentKey, newKey)) {
            evictAll();
        }

        currentKey = newKey;
    }

    public void clearMap() {
        caches.clear();
    }

    public void evictAll() {
        Iterator<CacheAccess> it = caches.values().iterator();
        while (it.hasNext()) {
            it.next().clear();
            // Removing through the iterator takes each cache out of the map right after its clear
            // call.
            it.remove();
        }
        // Clears whatever the iteration did not reach, such as entries added concurrently.
        clearMap();
    }

    public static class CacheBuilder {

        private Context context;
        private String cacheDir;

        /**
         * Defaults are 1000 entries, 100 MB (104,857,600 bytes) on disk, and no age limit.
         */
        private int maxCount = 1000;
        private long maxDiskSize = 100 * 1024 * 1024;
        private long maxAge = Long.MAX_VALUE;

        private String resolveDir(String cacheDir) {
            // Example: with key "" the name "img" stays "img"; with a key k it becomes
            // "<sha1Hex(k)>/img".
            return TextUtils.isEmpty(getInstance().currentKey) ? cacheDir : HashUtils.sha1Hex(getInstance().currentKey) + File.separator + cacheDir;
        }

        private void validateDir() {
            if (TextUtils.isEmpty(cacheDir)) {
                throw new IllegalArgumentException("TextUtils.isEmpty(cacheDir)");
            }
        }

        public CacheBuilder setMaxAge(long maxAge) {
            this.maxAge = maxAge;
            return this;
        }

        /**
         * 设置缓存目录，位于应用缓存目录下
         *
         * @param context
         * @param cacheDir
         */
        public CacheBuilder setCacheDir(Context context, String cacheDir) {
            // An empty name leaves cacheDir unset, so build later returns null; the context is
            // still stored.
            if (!TextUtils.isEmpty(cacheDir)) {
                this.cacheDir = context.getCacheDir().getPath() + File.separator + resolveDir(cacheDir);
            }
            this.context = context;

            return this;
        }

        public CacheAccess build() {

            try {
                // Returns null when no directory was set; otherwise it returns the cache
                // registered for this path, creating it on first use.
                validateDir();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

            CacheAccess cache = getInstance().caches.get(cacheDir);

            if (cache == null) {
                // The memory budget comes from MemoryUtils, while the count, disk and age limits
                // come from this builder.
                cache = new CacheAccessImpl(cacheDir, MemoryUtils.getDefaultCacheSize(context), maxCount, maxDiskSize, maxAge);
                getInstance().caches.put(cacheDir, cache);

            }

            return cache;
        }
    }


    private static class MemoryUtils {

        static public int getDefaultCacheSize(Context context) {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            int memClass = activityManager.getMemoryClass();
            // The result is one eighth of the app's memory class, in bytes; a memory class of 256
            // gives 33,554,432.
            return 1024 * 1024 * memClass / 8;
        }
    }

}
