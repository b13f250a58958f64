/*
 * Measures the app's storage use and reports it as analytics events, throttled so that a full
 * breakdown goes out at most once per 24 hours and a monitor report at most once per 6 hours.
 * report() moves the work to a thread pool, restores the two timestamps from the "app_cache"
 * preferences on first use, and asks StorageUtils for package stats. The stats callback then runs
 * collectSizes, StorageStats, or both, depending on which interval is due. collectSizes walks the
 * internal and external cache and data directories through addFileEntries, and CacheSizeEvent and
 * CacheDetailEvent turn the results into string fields for the event payload.
 */
package com.ss.android.application.app.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageStats;
import android.os.Environment;

import androidx.core.util.Pair;

import com.google.gson.annotations.SerializedName;
import com.ss.android.framework.statistic.event.AbstractEvent;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.framework.threadpool.ThreadPools;
import com.ss.android.framework.usage.StorageUtils;
import com.ss.android.storage.StorageStats;
import com.ss.android.utils.GsonHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AppCacheReporter {
    /**
     * -1 marks a value not yet loaded from preferences; after loading, 0 means nothing was
     * recorded, so the first check finds the interval elapsed.
     */
    private static long lastUploadTime = -1;
    private static long lastMonitorTime = -1;

    /**
     * Set while a check is in flight so that repeated calls do not start overlapping stat
     * requests; it is cleared when the check returns early or when the stats callback finishes.
     */
    private static boolean reporting;

    public static void report(final Context context) {
        if (reporting) {
            return;
        }
        reporting = true;
        final Context appContext = context.getApplicationContext();
        ThreadPools.execute(new Runnable() {
            @Override
            public void run() {
                // Timestamps are read from disk only once per process; later calls use the cached
                // static values updated below.
                if (lastUploadTime == -1 || lastMonitorTime == -1) {
                    SharedPreferences sp = appContext.getSharedPreferences("app_cache", Context.MODE_PRIVATE);
                    lastUploadTime = sp.getLong("last_upload_time", 0);
                    lastMonitorTime = sp.getLong("last_monitor_time", 0);
                }
                final long currentTimeMillis = System.currentTimeMillis();
                // Skips only when both intervals are still running: 24 h is 86,400,000 ms and 6 h
                // is 21,600,000 ms. For example, 7 hours after the last monitor and 3 hours after
                // the last upload, the monitor interval is due and the call proceeds.
                if (currentTimeMillis - lastUploadTime < 24 * 60 * 60 * 1000L
                        && currentTimeMillis - lastMonitorTime < 6 * 60 * 60 * 1000L) {
                    reporting = false;
                    return;
                }
                StorageUtils.getPackageSize(appContext, new IPackageStatsObserver.Stub() {
                    @Override
                    public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) {
                        // When the stats request fails, neither timestamp moves, so the next call
                        // tries again.
                        if (succeeded) {
                            SharedPreferences sp = appContext.getSharedPreferences("app_cache", Context.MODE_PRIVATE);
                            // Each interval is checked again here because the gate above lets the
                            // call through when either one is due.
                            if (currentTimeMillis - lastUploadTime >= 24 * 60 * 60 * 1000L) {
                                collectSizes(appContext, pStats);
                                sp.edit().putLong("last_upload_time", currentTimeMillis).apply();
                                lastUploadTime = currentTimeMillis;
                            }
                            if (currentTimeMillis - lastMonitorTime >= 6 * 60 * 60 * 1000L) {
                                // The monitor time is stored only when StorageStats reports
                                // success, so a failed report is retried on the next call.
                                if (StorageStats.getInstance().reportAppStats(appContext, pStats)) {
                                    sp.edit().putLong("last_monitor_time", currentTimeMillis).apply();
                                    lastMonitorTime = currentTimeMillis;
                                }
                            }
                        }
                        reporting = false;
                    }
                });
            }
        });
    }

    /**
     * Returns false without reporting anything if any of the six package sizes is negative.
     * Otherwise it sends one total event and then four detail events, each pairing a PackageStats
     * size with the per-directory sizes found on disk.
     */
    private static boolean collectSizes(Context context, PackageStats pStats) {
        if (pStats.externalDataSize < 0
                || pStats.externalCodeSize < 0
                || pStats.externalCacheSize < 0
                || pStats.dataSize < 0
                || pStats.codeSize < 0
                || pStats.cacheSize < 0) {
            return false;
        }
        long totalMemory = StorageUtils.getTotalMemory(context);
        StorageUtils.StorageInfo storageInfo = StorageUtils.getDataStorageInfo();
        EventReporter.reportEvent(new CacheSizeEvent(context, pStats.codeSize, pStats.cacheSize, pStats.dataSize,
                pStats.externalCodeSize, pStats.externalCacheSize, pStats.externalDataSize,
                totalMemory, storageInfo.totalBytes, storageInfo.availableBytes));

        List<Pair<String, Long>> cacheList = new ArrayList<>();
        // Keys take the form "in/<dir name>/" plus a subdirectory name, so entries from different
        // cache roots stay distinguishable.
        List<File> dirs = StorageUtils.addInternalCacheDirs(context, null);
        for (File file : dirs) {
            addFileEntries(cacheList, file, "in/" + file.getName() + "/");
        }
        EventReporter.reportEvent(new CacheDetailEvent(context, "In Cache", pStats.cacheSize, cacheList));

        List<Pair<String, Long>> dataList = new ArrayList<>();
        File file = context.getFilesDir();
        addFileEntries(dataList, file, "in/" + file.getName() + "/");
        EventReporter.reportEvent(new CacheDetailEvent(context, "In Data", pStats.dataSize, dataList));

        List<Pair<String, Long>> exCacheList = new ArrayList<>();
        List<File> exCacheDirs = StorageUtils.addExternalCacheDirs(context, null);
        for (File exCache : exCacheDirs) {
            if (exCache == null) {
                continue;
            }
            addFileEntries(exCacheList, exCache, "ex/" + exCache.getName() + "/");
        }
        EventReporter.reportEvent(new CacheDetailEvent(context, "Ex Cache", pStats.externalCacheSize, exCacheList));

        List<Pair<String, Long>> exDataList = new ArrayList<>();
        // The DCIM directory is used only to reach its parent, the app's external files directory.
        // When that call returns null, the "Ex Data" event still goes out, with an empty detail
        // list.
        File exDataFile = context.getExternalFilesDir(Environment.DIRECTORY_DCIM);
        if (exDataFile != null) {
            File exFile = exDataFile.getParentFile();
            addFileEntries(exDataList, exFile, "ex/" + exFile.getName() + "/");
        }
        EventReporter.reportEvent(new CacheDetailEvent(context, "Ex Data", pStats.externalDataSize, exDataList));

        return true;
    }

    /**
     * Lists the app's internal data root and, when external storage is mounted, the parent of its
     * external cache directory, each with the sizes of its direct subdirectories; no event is
     * sent.
     */
    public static List<Pair<String, Long>> listCacheEntries(Context context) {
        List<Pair<String, Long>> infoList = new ArrayList<>();
        addFileEntries(infoList, context.getFilesDir().getParentFile(), "in/");
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            addFileEntries(infoList, context.getExternalCacheDir().getParentFile(), "ex/");
        }
        return infoList;
    }

    // Adds the size of the directory itself and of each of its direct subdirectories
    private static void addFileEntries(List<Pair<String, Long>> infoList, File parent, String key) {
        // The first entry is the directory itself under the bare key; a null key falls back to
        // absolute paths. With key "in/files/" and a child directory "logs", the child entry is
        // "in/files/logs", with its size from StorageUtils.getDirSize.
        infoList.add(new Pair<>(key == null ? parent.getAbsolutePath() : key, StorageUtils.getDirSize(parent)));
        File[] files = parent.listFiles();
        // An unreadable or empty directory still keeps its own entry.
        if (files == null || files.length == 0) {
            return;
        }
        for (File file : files) {
            // Plain files are skipped; only subdirectories get their own rows, and they are not
            // walked any deeper.
            if (file.isFile()) {
                continue;
            }
            String name = file.getName();
            infoList.add(new Pair<>(key == null ? file.getAbsolutePath() : key + name, StorageUtils.getDirSize(file)));
        }
    }

    /**
     * Event payload whose fields are all stored as decimal strings and serialized under the names
     * given by SerializedName.
     */
    public static class CacheSizeEvent extends AbstractEvent {
        @SerializedName("Code Size")
        private final String codeSize;
        @SerializedName("Cache Size")
        private final String cacheSize;
        @SerializedName("Data Size")
        private final String dataSize;
        @SerializedName("Ex Code Size")
        private final String externalCodeSize;
        @SerializedName("Ex Cache Size")
        private final String externalCacheSize;
        @SerializedName("Ex Data Size")
        private final String externalDataSize;
        @SerializedName("Total Size")
        private final String totalSize;
        @SerializedName("Ram Size")
        private final String ramSize;
        @SerializedName("Rom Total Size")
        private final String romTotalSize;
        @SerializedName("Rom Free Size")
        private final String romFreeSize;

        public CacheSizeEvent(Context context, long codeSize, long cacheSize, long dataSize,
                              long externalCodeSize, long externalCacheSize, long externalDataSize,
                              long ramSize, long romTotalSize, long romFreeSize) {
            this.codeSize = String.valueOf(codeSize);
            this.cacheSize = String.valueOf(cacheSize);
            this.dataSize = String.valueOf(dataSize);
            this.externalCodeSize = String.valueOf(externalCodeSize);
            this.externalCacheSize = String.valueOf(externalCacheSize);
            this.externalDataSize = String.valueOf(externalDataSize);
            // Sums only the six package sizes and leaves out the RAM and ROM values. For example,
            // code 10, cache 5, data 20 and zero external sizes give "35".
            this.totalSize = String.valueOf(codeSize + cacheSize + dataSize
                    + externalCodeSize + externalCacheSize + externalDataSize);

            this.ramSize = String.valueOf(ramSize);
            this.romTotalSize = String.valueOf(romTotalSize);
            this.romFreeSize = String.valueOf(romFreeSize);
        }

        @Override
        public String getTagName() {
            return "Data Size Usage";
        }
    }

    /**
     * Event for one storage area, holding its type label, the total size from PackageStats, and a
     * JSON array of path and size objects.
     */
    public static class CacheDetailEvent extends AbstractEvent {
        @SerializedName("Type")
        private final String type;
        @SerializedName("Size")
        private final String size;
        @SerializedName("Detail")
        private final String detail;

        public CacheDetailEvent(Context context, String type, long size, List<Pair<String, Long>> history) {
            this.type = type;
            this.size = String.valueOf(size);
            // Sorts the caller's list in place, largest size first. Equal sizes compare as 0, and
            // Collections.sort is stable, so those entries keep their original order.
            Collections.sort(history, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    return compareEntries((Pair<String, Long>) o1, (Pair<String, Long>) o2);
                }

                public int compareEntries(Pair<String, Long> entry1, Pair<String, Long> entry2) {
                    // Returning 1 when the first size is smaller puts larger entries earlier; for
                    // example, sizes 5, 30 and 12 become 30, 12, 5.
                    if (entry1.second < entry2.second)
                        return 1;
                    if (entry1.second.equals(entry2.second))
                        return 0;
                    return -1;
                }
            });
            List<CacheDetailItem> detailList = new ArrayList<>(history.size());
            for (Pair<String, Long> entry : history) {
                detailList.add(new CacheDetailItem(entry.first, String.valueOf(entry.second)));
            }
            // Serialized once here so that the event carries the whole detail list as a single
            // string field.
            this.detail = GsonHolder.getGson().toJson(detailList);
        }

        @Override
        public String getTagName() {
            return "App Usage Detail";
        }

        private static class CacheDetailItem {
            @SerializedName("path")
            String path;
            @SerializedName("size")
            String size;

            CacheDetailItem(String path, String size) {
                this.path = path;
                this.size = size;
            }
        }
    }
}
