/*
 * Keeps decoded bitmaps in memory under string keys, backed by an LruCache whose capacity and
 * entry sizes are both counted in kilobytes. If the config disables caching, no cache is built, so
 * put and clear do nothing and get always returns null.
 */
package cn.bralaro.transfer;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.util.LruCache;

import cn.bralaro.core.log.DebugLog;

public class BitmapCache {
    private LruCache<String, Bitmap> cache;
    public BitmapCache(BitmapCache.CacheConfig config) {
        this.initCache(config);
    }

    private void initCache(BitmapCache.CacheConfig config) {
        if(config.enabled) {
            if (DebugLog.enabled) {
                DebugLog.debug("BitmapCache", "Memory cache created (size = " + config.maxSize + ")");
            }

            // With the default 5120 this holds about 5 MB, and a 200x200 ARGB_8888 bitmap of
            // 160000 bytes counts as 156.
            this.cache = new LruCache<String, Bitmap>(config.maxSize) {
                protected int sizeOf(String key, Bitmap bitmap) {
                    return this.calculateSize(key, bitmap);
                }

                // size in kilobytes, at least 1
                protected int calculateSize(String key, Bitmap bitmap) {
                    int size = getBitmapSize(bitmap) / 1024;
                    return size == 0 ? 1 : size;
                }
            };
        }

    }

    public void put(String key, Bitmap data) {
        if(key != null && data != null) {
            // An existing entry for the key is kept rather than replaced, and this get also marks
            // it as recently used.
            if(this.cache != null && this.cache.get(key) == null) {
                this.cache.put(key, data);
            }

        }
    }

    public Bitmap get(String key) {
        if(this.cache != null) {
            Bitmap result = this.cache.get(key);
            if(result != null) {
                return result;
            }
        }

        return null;
    }

    public void clear() {
        if(this.cache != null) {
            this.cache.evictAll();
            if(DebugLog.enabled) {
                DebugLog.debug("BitmapCache", "Memory cache cleared");
            }
        }

    }

    @TargetApi(12)
    public static int getBitmapSize(Bitmap bitmap) {
        // getByteCount needs API 12, hence the annotation.
        return bitmap.getByteCount();
    }

    public static class CacheConfig {
        /**
         * Capacity in kilobytes, the same unit that calculateSize returns.
         */
        public int maxSize = 5120;
        public boolean enabled = true;

        public CacheConfig() {
        }
    }
}
