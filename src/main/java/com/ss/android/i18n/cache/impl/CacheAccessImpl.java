package com.ss.android.i18n.cache.impl;

import android.util.LruCache;

import com.ss.android.i18n.cache.FileCache;
import com.ss.android.i18n.cache.HashUtils;
import com.ss.android.i18n.cache.base.CacheAccess;
import com.ss.android.i18n.cache.base.ObjectConverter;
import com.ss.android.i18n.cache.base.ObjectType;
import com.ss.android.i18n.cache.converter.SerializeConverter;

import java.io.File;
import java.io.Serializable;

/**
 * A two-level cache in one directory: encoded values are kept in memory (up to memorySize bytes)
 * and in one file each, named by the value's type prefix and the key's MD5. A file older than
 * maxAge is dropped when read; the directory keeps at most maxCount files and maxDiskSize bytes.
 */
public class CacheAccessImpl implements CacheAccess {

    private final File dir;
    private final int maxCount;
    private final long maxDiskSize;
    private final long maxAge;
    private final FileCache fileCache = new FileCache();
    private final LruCache<String, byte[]> memory;

    public CacheAccessImpl(String cacheDir, int memorySize, int maxCount, long maxDiskSize, long maxAge) {
        this.dir = new File(cacheDir);
        this.maxCount = maxCount;
        this.maxDiskSize = maxDiskSize;
        this.maxAge = maxAge;
        // sizeOf counts bytes, so memorySize is in bytes. LruCache needs a positive maximum, hence
        // at least 1.
        this.memory = new LruCache<String, byte[]>(Math.max(1, memorySize)) {
            @Override
            protected int sizeOf(String key, byte[] value) {
                return value.length;
            }
        };
    }

    private static String storeKey(String key, ObjectConverter<?> converter) {
        // The type prefix keeps the same key under different converters in separate files.
        return ObjectType.parseType(converter).desc + HashUtils.md5Hex(key);
    }

    @Override
    public synchronized <T> T get(String key, ObjectConverter<T> converter) {
        if (key == null || converter == null) {
            return null;
        }
        String storeKey = storeKey(key, converter);
        File file = new File(dir, storeKey);
        // Age comes from the file's modification time. An expired file also drops its memory copy.
        if (file.exists() && System.currentTimeMillis() - file.lastModified() > maxAge) {
            memory.remove(storeKey);
            fileCache.delete(file);
            return null;
        }
        byte[] bytes = memory.get(storeKey);
        if (bytes == null) {
            bytes = fileCache.read(file);
            if (bytes == null) {
                return null;
            }
            // A disk hit is kept in memory for the next read.
            memory.put(storeKey, bytes);
        }
        return converter.decode(bytes);
    }

    @Override
    public synchronized <T> void put(String key, T value, ObjectConverter<T> converter) {
        if (key == null || converter == null) {
            return;
        }
        String storeKey = storeKey(key, converter);
        File file = new File(dir, storeKey);
        byte[] bytes = value == null ? null : converter.encode(value);
        // A null value, or one the converter cannot encode, removes the entry from both levels.
        if (bytes == null) {
            memory.remove(storeKey);
            fileCache.delete(file);
            return;
        }
        memory.put(storeKey, bytes);
        // When the directory cannot be made, the value lives in memory only.
        if (!dir.exists() && !dir.mkdirs()) {
            return;
        }
        fileCache.write(file, bytes);
        // The limits are applied after every write; count first, then size.
        fileCache.trimToCount(dir, maxCount);
        fileCache.trimToSize(dir, maxDiskSize);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends Serializable> T get(String key) {
        // A new converter on each call; it holds no state.
        return (T) get(key, new SerializeConverter());
    }

    @Override
    public <T extends Serializable> void put(String key, T value) {
        put(key, value, new SerializeConverter());
    }

    @Override
    public synchronized void clear() {
        memory.evictAll();
        if (dir.exists()) {
            // This removes the directory itself; the next put creates it again.
            fileCache.delete(dir);
        }
    }
}
