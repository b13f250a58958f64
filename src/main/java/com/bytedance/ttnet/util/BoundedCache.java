package com.bytedance.ttnet.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A map that keeps at most maxSize entries; putting one more drops the least recently used.
 */
public class BoundedCache<K, V> {

    private final LinkedHashMap<K, V> map;

    public BoundedCache(final int maxSize) {
        // Access order: get counts as a use, so an entry that is read survives longer. 16 and 0.75
        // are LinkedHashMap's defaults.
        this.map = new LinkedHashMap<K, V>(16, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
                // Checked after each insert: with maxSize 2, a third put drops the least recently
                // used entry. With maxSize 0 or less, nothing is kept.
                return size() > maxSize;
            }
        };
    }

    public synchronized V get(K key) {
        return map.get(key);
    }

    public synchronized void put(K key, V value) {
        map.put(key, value);
    }
}
