/*
 * Reports a device's total memory through one implementation, picked by SDK level when the class
 * loads; every getTotalMemory call goes through that shared instance.
 */
package com.ss.android.framework.compat;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.os.Build;

public class ActivityManagerUtils {
    static LegacyActivityManagerImpl activityManagerImpl;

    static {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            activityManagerImpl = new ModernActivityManagerImpl();
        } else {
            activityManagerImpl = new LegacyActivityManagerImpl();
        }
    }

    public static long getTotalMemory(ActivityManager.MemoryInfo memInfo) {
        return activityManagerImpl.getTotalMemory(memInfo);
    }

    private static class LegacyActivityManagerImpl {
        public long getTotalMemory(ActivityManager.MemoryInfo memInfo) {
            // Below Jelly Bean, MemoryInfo has no totalMem field, so callers get 0 here rather
            // than a size.
            return 0;
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private static class ModernActivityManagerImpl extends LegacyActivityManagerImpl {
        @Override
        public long getTotalMemory(ActivityManager.MemoryInfo memInfo) {
            return memInfo.totalMem;
        }
    }
}
