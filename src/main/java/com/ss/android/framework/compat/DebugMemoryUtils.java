/*
 * Reads three memory totals from a Debug.MemoryInfo through one implementation, picked by SDK
 * level when the class loads. From KitKat on, the totals come from the info object. Below KitKat
 * every getter returns -1, which callers should read as not available rather than as a size.
 */
package com.ss.android.framework.compat;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Debug;

public class DebugMemoryUtils {
    static LegacyMemoryImpl memoryInfoImpl;

    static {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            memoryInfoImpl = new ModernMemoryImpl();
        } else {
            memoryInfoImpl = new LegacyMemoryImpl();
        }
    }

    /**
     * Pass an info already filled by Debug.getMemoryInfo; on the KitKat path a null info throws
     * when it is read.
     */
    public static int getPrivateClean(Debug.MemoryInfo info) {
        return memoryInfoImpl.getPrivateClean(info);
    }

    public static int getSharedClean(Debug.MemoryInfo info) {
        return memoryInfoImpl.getSharedClean(info);
    }

    public static int getSwappablePss(Debug.MemoryInfo info) {
        return memoryInfoImpl.getSwappablePss(info);
    }

    private static class LegacyMemoryImpl {
        public int getPrivateClean(Debug.MemoryInfo info) {
            return -1;
        }

        public int getSharedClean(Debug.MemoryInfo info) {
            return -1;
        }

        public int getSwappablePss(Debug.MemoryInfo info) {
            return -1;
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static class ModernMemoryImpl extends LegacyMemoryImpl {
        @Override
        public int getPrivateClean(Debug.MemoryInfo info) {
            // Each getTotal method sums its figure over all memory categories and reports it in
            // kilobytes.
            return info.getTotalPrivateClean();
        }

        @Override
        public int getSharedClean(Debug.MemoryInfo info) {
            return info.getTotalSharedClean();
        }

        @Override
        public int getSwappablePss(Debug.MemoryInfo info) {
            return info.getTotalSwappablePss();
        }
    }
}
