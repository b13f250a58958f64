package com.ss.android.framework.progress;

/**
 * Told of the loading progress (0-100) of the item with the given key.
 */
public interface ProgressListener<T> {
    /**
     * progress runs 0 to 100; key is whatever the caller uses to name the loading item.
     */
    void sendProgress(int progress, T key);
}
