package com.ralvotix.proxyserver;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

/**
 * A DiskCache with a size limit: once the files pass it, the least recently used ones go.
 */
public class DiskLruCache extends DiskCache {
    /**
     * Long.MAX_VALUE means no limit until setMaxSize is called.
     */
    private volatile long maxSize = Long.MAX_VALUE;
    private volatile Listener listener;

    public interface Listener {
        void onKeyRemoved(String key);

        void onKeysRemoved(Set<String> keys);
    }

    public DiskLruCache(File dir) {
        super(dir);
    }

    public void setMaxSize(long maxSize) {
        this.maxSize = maxSize;
        trim();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void delete(String key) {
        super.delete(key);
        Listener l = listener;
        if (l != null) {
            l.onKeyRemoved(key);
        }
    }

    public synchronized void clear() {
        File[] files = files();
        remove(files, files.length);
    }

    @Override
    void onWritten(String key) {
        trim();
    }

    synchronized void trim() {
        File[] files = files();
        long total = 0;
        for (File f : files) {
            total += f.length();
        }
        // Oldest modification time first; refresh moves a key to the end by touching its file.
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        int count = 0;
        // Drops from the oldest until the rest fits. E.g. limit 10, files 4, 5, 6 oldest first:
        // total 15, then 11, then 6, so the first two go.
        while (total > maxSize && count < files.length) {
            total -= files[count++].length();
        }
        remove(files, count);
    }

    private File[] files() {
        File[] files = dir.listFiles();
        return files == null ? new File[0] : files;
    }

    /** Removes the first count files. */
    private void remove(File[] files, int count) {
        Set<String> keys = new HashSet<>();
        for (int i = 0; i < count; i++) {
            // Only keys whose file was really deleted reach the listener.
            if (files[i].delete()) {
                keys.add(keyOf(files[i]));
            }
        }
        Listener l = listener;
        if (l != null && !keys.isEmpty()) {
            l.onKeysRemoved(Collections.unmodifiableSet(keys));
        }
    }
}
