package com.ss.android.utils.kit.cache;

import java.util.HashMap;
import java.util.Map;

/**
 * A thread-safe key-value store held in memory: values stay until removed.
 */
public class KeyValueCache<K, V> {

    /**
     * There is no size limit or eviction: every key stays until remove, so callers must bound what
     * they put.
     */
    private final Map<K, V> map = new HashMap<>();

    public synchronized V get(K key) {
        return map.get(key);
    }

    public synchronized void put(K key, V value) {
        map.put(key, value);
    }

    public synchronized void remove(K key) {
        map.remove(key);
    }
}
