package com.bytedance.article.common.impression;

import android.annotation.TargetApi;
import android.util.LruCache;

/**
 *  最大个数为maxSize，满了之后根据LRU算法删除最早的元素
 */
@TargetApi(12)
public class LruKeySet<K> extends LruCache<K, Object> {

    /**
     * Every key maps to this one shared marker, so the cache is used only for its key set and LRU
     * order.
     */
    private static final Object PRESENT = new Object();

    /**
     * @param maxSize 最大限制
     */
    public LruKeySet(final int maxSize) {
        // maxSize counts entries, because sizeOf is not overridden and each entry has size 1.
        super(maxSize);
    }

    /**
     * 把key加入并激活，已经存在则忽略
     */
    public void add(K key) {
        // operates LRU list, 已经存在则激活
        super.put(key, PRESENT);
    }

}
