package com.ss.android.framework.usage;

import android.app.ActivityManager;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageStats;
import android.os.Build;
import android.os.Environment;
import android.os.Process;
import android.os.StatFs;
import android.os.storage.StorageManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The app's storage: its cache directories (cleaned, keeping preserved paths, and measured), its
 * package size, the device's memory and data partition.
 */
public class StorageUtils {

    /** Total and free bytes of a partition. */
    public static class StorageInfo {
        public long totalBytes;
        public long availableBytes;
    }

    /**
     * Deletes what the app's cache directories (internal and external) hold, except the preserved
     * paths and what lies under them. True when every file that was to go is gone.
     */
    public static boolean clearCache(Context context, Collection<String> preservedPaths) {
        // The cache directories themselves stay; only what they hold is deleted.
        boolean success = true;
        for (File dir : addExternalCacheDirs(context, addInternalCacheDirs(context, null))) {
            File[] children = dir.listFiles();
            // listFiles() gives null for a missing or unreadable directory; that is skipped and
            // not counted as a failure.
            if (children == null) {
                continue;
            }
            for (File child : children) {
                // &= rather than && keeps deleting after one failure.
                success &= delete(child, preservedPaths);
            }
        }
        return success;
    }

    private static boolean delete(File file, Collection<String> preservedPaths) {
        String path = file.getAbsolutePath();
        if (preservedPaths != null) {
            for (String preserved : preservedPaths) {
                // The second test finds ancestors of a kept path. The appended separator stops
                // "/c/ab" from counting as the parent of "/c/abc/x".
                if (path.equals(preserved) || preserved.startsWith(path + File.separator)) {
                    // The path is kept, or holds a kept path: only what is beside that path goes.
                    if (path.equals(preserved)) {
                        // The kept path stays whole, with everything under it.
                        return true;
                    }
                    // Descends so only the siblings of the kept path go; this directory itself
                    // stays.
                    return deleteChildren(file, preservedPaths);
                }
            }
        }
        // File.delete() removes only empty directories, so the contents go first.
        if (file.isDirectory() && !deleteChildren(file, preservedPaths)) {
            return false;
        }
        // A file already gone counts as deleted.
        return file.delete() || !file.exists();
    }

    private static boolean deleteChildren(File dir, Collection<String> preservedPaths) {
        boolean success = true;
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                success &= delete(child, preservedPaths);
            }
        }
        return success;
    }

    /** Adds the app's internal cache directory to {@code dirs} (a new list when null). */
    public static List<File> addInternalCacheDirs(Context context, List<File> dirs) {
        // The given list is added to and returned, not copied.
        List<File> result = dirs != null ? dirs : new ArrayList<File>();
        File cacheDir = context.getCacheDir();
        if (cacheDir != null) {
            result.add(cacheDir);
        }
        return result;
    }

    /** Adds the app's external cache directories to {@code dirs} (a new list when null). */
    public static List<File> addExternalCacheDirs(Context context, List<File> dirs) {
        List<File> result = dirs != null ? dirs : new ArrayList<File>();
        File[] externalDirs = context.getExternalCacheDirs();
        if (externalDirs != null) {
            for (File dir : externalDirs) {
                if (dir != null) {
                    result.add(dir);
                }
            }
        }
        return result;
    }

    /** The bytes the files under {@code file} take. */
    public static long getDirSize(File file) {
        // A null or missing file counts as 0.
        if (file == null || !file.exists()) {
            return 0;
        }
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        // An unreadable directory counts as 0.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getDirSize(child);
            }
        }
        return size;
    }

    /** The device's total memory, in bytes. */
    public static long getTotalMemory(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            // Without the service the result is 0.
            return 0;
        }
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        return info.totalMem;
    }

    /** Total and free bytes of the data partition. */
    public static StorageInfo getDataStorageInfo() {
        StorageInfo info = new StorageInfo();
        // Bytes free to the app may be fewer than the partition's free blocks.
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        info.totalBytes = statFs.getTotalBytes();
        info.availableBytes = statFs.getAvailableBytes();
        return info;
    }

    /**
     * Measures the app's code, data and cache and hands them to the observer; where the system
     * does not answer, they are measured from the app's own directories.
     */
    public static void getPackageSize(Context context, IPackageStatsObserver observer) {
        String packageName = context.getPackageName();
        PackageStats stats = new PackageStats(packageName);
        boolean succeeded = false;
        try {
            // StorageStatsManager exists only from API 26.
            if (Build.VERSION.SDK_INT >= 26) {
                StorageStatsManager manager =
                        (StorageStatsManager) context.getSystemService(Context.STORAGE_STATS_SERVICE);
                if (manager != null) {
                    // Any failure here falls through to measuring the app's directories.
                    android.app.usage.StorageStats s = manager.queryStatsForPackage(
                            StorageManager.UUID_DEFAULT, packageName, Process.myUserHandle());
                    stats.codeSize = s.getAppBytes();
                    stats.dataSize = s.getDataBytes();
                    stats.cacheSize = s.getCacheBytes();
                    succeeded = true;
                }
            }
        } catch (Exception e) {
            succeeded = false;
        }
        if (!succeeded) {
            List<File> caches = addInternalCacheDirs(context, null);
            stats.cacheSize = caches.isEmpty() ? 0 : getDirSize(caches.get(0));
            // The parent of the files dir is the app's data dir. It also holds the internal cache,
            // so dataSize includes cacheSize on this path.
            File dataDir = context.getFilesDir() != null ? context.getFilesDir().getParentFile() : null;
            stats.dataSize = getDirSize(dataDir);
            // Only the base APK's length counts as code.
            stats.codeSize = new File(context.getApplicationInfo().sourceDir).length();
            // Reported as success, since the sizes are filled in either way.
            succeeded = true;
        }
        // External caches are always measured from disk, on both paths.
        for (File dir : addExternalCacheDirs(context, null)) {
            stats.externalCacheSize += getDirSize(dir);
        }
        try {
            // The observer is called on the calling thread, before this returns.
            observer.onGetStatsCompleted(stats, succeeded);
        } catch (android.os.RemoteException e) {
            // The observer is in this process.
        }
    }
}
