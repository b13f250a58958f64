/*
 * Gathers app and device storage figures and reports them through MonitorEventSender.
 * reportAppStats checks a PackageStats snapshot for negative or implausible sizes. It then adds
 * total and free internal storage from getRomSize and total RAM from getTotalMemory, converts
 * every byte count to whole megabytes, and sends one "app_stats" event. Any failed check returns
 * false without sending. checkDuration separately reports elapsed time when it falls within a
 * limit, and the single instance also holds size fields that are filled only through its setters.
 */
package com.ss.android.storage;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageStats;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.Pair;

import com.bytedance.framwork.core.monitor.MonitorEventSender;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class StorageStats {

    private StorageStats() {
    }

    /**
     * 单例
     */
    public static StorageStats getInstance() {
        // The first check skips locking once the instance exists; the second check inside the lock
        // stops two threads from both creating one.
        if (sInstance == null) {
            synchronized (StorageStats.class) {
                if (sInstance == null) {
                    sInstance = new StorageStats();
                }
            }
        }
        return sInstance;
    }

    //ram total size
    private long ramTotalSize;

    public long ramSize;

    public long totalSize;

    public long romTotalSize;

    public long romFreeSize;

    public void setRamTotalSize(long totalSize) {
        ramTotalSize = totalSize;
    }

    public long getRamTotalSize() {
        return ramTotalSize;
    }

    /**
     * 数据大小
     */
    public long getDataSize() {
        return dataSize;
    }

    public void setDataSize(long dadaSize) {
        this.dataSize = dadaSize;
    }

    /**
     * 设置代码大小
     * @param codeSize
     */
    public void setCodeSize(long codeSize) {
        this.codeSize = codeSize;
    }

    /**
     * 代码大小
     */
    public long getCodeSize() {
        return codeSize;
    }

    public long getCacheSize() {
        return cacheSize;
    }

    public void setCacheSize(long cacheSize) {
        this.cacheSize = cacheSize;
    }

    public long getExternalCodeSize() {
        return externalCodeSize;
    }

    /**
     * 设置外部代码大小
     * @param externalCodeSize
     */
    public void setExternalCodeSize(long externalCodeSize) {
        this.externalCodeSize = externalCodeSize;
    }

    public long getExternalDataSize() {
        return externalDataSize;
    }

    /**
     * 设置外部数据大小
     * @param externalDataSize
     */
    public void setExternalDataSize(long externalDataSize) {
        this.externalDataSize = externalDataSize;
    }

    /**
     * startCashTime is in epoch milliseconds and maxTime is in milliseconds; both are converted to
     * seconds for the comparison.
     */
    public boolean checkDuration(String tag, long startCashTime, float maxTime) {
        boolean isDur = false;
        long endTime = System.currentTimeMillis();
        float duration = (endTime - startCashTime) / 1000.0f;
        // Only a positive duration below the limit is sent. Example: a start 1,500 ms ago with
        // maxTime 2000 gives 1.5 s < 2.0 s, so the duration is sent and true is returned; 2,500
        // ms, or a clock that moved backwards, returns false.
        if (duration < (maxTime / 1000.0f) && duration > 0) {
            MonitorEventSender.sendDuration(tag, "duration", duration);
        } else {
            isDur = true;
        }
        return !isDur;
    }

    public boolean reportAppStats(Context context, PackageStats stats) {
        JSONObject json = new JSONObject();
        try {
            Pair<Long, Long> pair;
            // Any negative field rejects the snapshot before storage or memory is queried.
            if (stats.externalDataSize < 0 ||
                    stats.externalCodeSize < 0 ||
                    stats.externalCacheSize < 0 ||
                    stats.dataSize < 0 ||
                    stats.codeSize < 0 ||
                    stats.cacheSize < 0) {
                return false;
            }

            // first holds the total bytes and second the available bytes of the data partition.
            pair = getRomSize();
            json.put(SettingReport.TOTAL_ROM_SIZE, pair.first / MONITOR_MB_SIZE);
            json.put(SettingReport.FREE_ROM_SIZE, pair.second / MONITOR_MB_SIZE);

            long totalMemory = getTotalMemory(context);
            json.put(SettingReport.TOTAL_RAM_SIZE, totalMemory / MONITOR_MB_SIZE);

            // The internal sizes are checked against the total data partition bytes from
            // getRomSize.
            if (stats.dataSize + stats.cacheSize + stats.codeSize > pair.first) {
                // 内部内存大于真实大小
                return false;
            }

            if (stats.externalCacheSize + stats.externalCodeSize + stats.externalDataSize > totalMemory) {
                // 外部内存大于真实大小
                return false;
            }

            // 单位M

            // total size
            long totalSize = stats.cacheSize + stats.codeSize + stats.dataSize + stats.externalCacheSize + stats.externalCodeSize + stats.externalDataSize;
            // Dividing by MONITOR_MB_SIZE truncates, so 3,670,016 bytes (3.5 MB) is sent as 3.
            json.put(SettingReport.TOTAL_SIZE, totalSize / MONITOR_MB_SIZE);

            json.put(SettingReport.CACHE_SIZE, stats.cacheSize / MONITOR_MB_SIZE);
            json.put(SettingReport.CODE_SIZE, stats.codeSize / MONITOR_MB_SIZE);
            json.put(SettingReport.DATA_SIZE, stats.dataSize / MONITOR_MB_SIZE);

            json.put(SettingReport.EXTERNAL_CACHE_SIZE, stats.externalCacheSize / MONITOR_MB_SIZE);
            json.put(SettingReport.EXTERNAL_CODE_SIZE, stats.externalCodeSize / MONITOR_MB_SIZE);
            json.put(SettingReport.EXTERNAL_DATA_SIZE, stats.externalDataSize / MONITOR_MB_SIZE);

            // The event is sent only after every check has passed; a JSONException from any put
            // returns false instead.
            MonitorEventSender.sendEvent("app_stats", json, null);
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * 获取ROM内存大小（总大小，可用大小）
     */
    public static Pair<Long, Long> getRomSize() {
        // Both values stay 0 if StatFs throws, so a failure yields a (0, 0) pair; null is returned
        // only when there is no data directory.
        long rom = 0L;
        long romAll = 0L;

        // 使用内部存储来计算
        File dataDirFile = Environment.getDataDirectory();
        if(dataDirFile == null) {
            return null;
        }
        try {
            final StatFs romStatFs = new StatFs(dataDirFile.getPath());

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2){
                romAll = romStatFs.getTotalBytes();
                rom = romStatFs.getAvailableBytes();
            } else {
                // The casts to long happen before the multiplication, so 1,000,000 blocks of 4096
                // bytes give 4,096,000,000 instead of overflowing int.
                romAll = (long) romStatFs.getBlockCount() * romStatFs.getBlockSize();
                rom = (long) romStatFs.getAvailableBlocks() * romStatFs.getBlockSize();
            }
            // Keeps the available bytes no larger than the total.
            if (rom > romAll) {
                rom = romAll;
            }
        } catch (Exception e) {
            // try catch一下，就算这个API支持有问题也不会Crash
        }
        return new Pair<Long, Long>(romAll, rom);
    }

    /**
     * 返回总内存（字节）
     *
     * @param context
     */
    public static long getTotalMemory(Context context) {
        long totalMem = 0L;
        ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(memoryInfo);
        // API 16 and later read totalMem directly; older releases parse /proc/meminfo instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            totalMem = memoryInfo.totalMem;
        } else {
            // Example: "MemTotal: 2048 kB" matches the first digit run "2048", giving 2,097,152
            // bytes; if no MemTotal line matches, 0 is returned.
            Pattern pattern = Pattern.compile("\\d+");
            BufferedReader bufferedReader = null;
            String meminfoLine = "";
            try {
                bufferedReader = new BufferedReader(new FileReader("/proc/meminfo"));
                while((meminfoLine= bufferedReader.readLine())!=null){
                    if(meminfoLine.startsWith("MemTotal:")) {
                        Matcher m = pattern.matcher(meminfoLine);
                        if(m.find()){
                            String meminfo = m.group();
                            // meminfo 单位为 kB
                            totalMem = Long.valueOf(meminfo) * 1024L;
                            break;
                        }
                    }
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return totalMem;
    }

    /**
     * 一些私有key定义
     */
    private static class SettingReport {
        // ROM总的大小
        private static final String TOTAL_ROM_SIZE = "rom_total_size";
        // 可用ROM的大小
        private static final String FREE_ROM_SIZE = "rom_free_size";
        // 内存总大小
        private static final String TOTAL_RAM_SIZE = "ram_size";

        // 总的大小
        private static final String TOTAL_SIZE = "total_size";
        // 缓存
        private static final String CACHE_SIZE = "cache_size";
        // 代码
        private static final String CODE_SIZE = "code_size";
        // 数据
        private static final String DATA_SIZE = "data_size";

        // 外部缓存
        private static final String  EXTERNAL_CACHE_SIZE = "external_cache_size";
        private static final String  EXTERNAL_CODE_SIZE = "external_code_size";
        private static final String  EXTERNAL_DATA_SIZE = "external_data_size";

    };

    /**
     * Bytes per megabyte, the divisor for every size that reportAppStats sends.
     */
    private static final long MONITOR_MB_SIZE = 1024 * 1024;
    private static StorageStats sInstance;

    /**
     *  数据记录
     */
    // 数据大小
    private long dataSize;
    // 代码大小
    private long codeSize;
    //缓存数据
    private long cacheSize;
    // 外部代码大小
    private long externalCodeSize;
    // 外部数据大小
    private long externalDataSize;

    public static final String TAG = "a";
}
