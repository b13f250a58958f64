package com.ss.android.utils.kit.cache;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * An in-memory cache that holds its values weakly: an entry lasts while something else still
 * uses the value, so one object per key is shared without keeping unused ones alive.
 */
public class MemoryCache<K, V> {

    private final Map<K, WeakReference<V>> map = new HashMap<>();

    /** The live value for key, or null. */
    public synchronized V get(K key) {
        WeakReference<V> ref = map.get(key);
        V v = ref != null ? ref.get() : null;
        // A cleared reference is dropped on read, so dead keys don't pile up between puts.
        if (ref != null && v == null) {
            map.remove(key);
        }
        return v;
    }

    public synchronized void put(K key, V value) {
        // Putting null removes the key, the same as remove.
        if (value == null) {
            map.remove(key);
        } else {
            map.put(key, new WeakReference<>(value));
        }
        // Every put sweeps all cleared entries, so each put costs time in proportion to the map's
        // size.
        purge();
    }

    public synchronized void remove(K key) {
        map.remove(key);
    }

    public synchronized void clear() {
        map.clear();
    }

    private void purge() {
        Iterator<WeakReference<V>> it = map.values().iterator();
        while (it.hasNext()) {
            if (it.next().get() == null) {
                it.remove();
            }
        }
    }
}
