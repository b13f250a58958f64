/*
 * Base class for objects kept in pools, one pool for each class. recycle pushes an item onto a
 * stack keyed by its class name, linked through nextItem and guarded by one shared lock.
 */
package com.bytedance.article.common.dynamiclog;

import java.util.HashMap;

// 用于动态日志事件的复用项
public abstract class RecyclableItem<T extends com.bytedance.article.common.dynamiclog.RecyclableItem> {
    private static final Object LOCK = new Object();
    private static HashMap<String, com.bytedance.article.common.dynamiclog.RecyclableItem> pools = new HashMap<String, com.bytedance.article.common.dynamiclog.RecyclableItem>();
    private static HashMap<String, Integer> poolSizes = new HashMap<String, Integer>();

    int state;
    com.bytedance.article.common.dynamiclog.RecyclableItem nextItem;


    // 供外部调用；重复回收会抛出异常
    public void recycle() {
        // state 1 marks an item as pooled, and nothing here sets it back, so a second recycle of
        // the same object throws.
        if (state == 1) {
            throw new IllegalStateException("This item cannot be recycled because it is still in use by cache pool.");
        }
        pushToPool();
    }

    void pushToPool() {
        state = 1;
        synchronized (LOCK) {
            com.bytedance.article.common.dynamiclog.RecyclableItem topOfPool = pools.get(getClass().getName());
            int count = 0;
            if (poolSizes.containsKey(getClass().getName())) {
                count = poolSizes.get(getClass().getName());
            }
            // Each class pool holds at most 5000 items; past that an item is marked pooled but is
            // neither reset nor linked, so it is dropped.
            if (count < 5000) {
                nextItem = topOfPool;
                reset();
                pools.put(getClass().getName(), this);
                poolSizes.put(getClass().getName(), count + 1);
            }
        }
    }

    // 由子类重置自身数据
    protected abstract void reset();
}
