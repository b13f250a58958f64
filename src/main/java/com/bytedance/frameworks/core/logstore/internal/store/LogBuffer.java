package com.bytedance.frameworks.core.logstore.internal.store;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Collects log lines and appends them to the log file in batches. Lines wait in the cache file
 * beside the log until capacity lines are collected or flush is called, so a crash loses none of
 * them: a buffer opened on a cache left behind appends the cached lines to the log first.
 */
public class LogBuffer {

    private final File cacheFile;
    private final int capacity;
    private final File targetFile;
    private final boolean writeThrough;
    private int pending;

    /**
     * @param writeThrough true appends every line to the log at once instead of batching it
     */
    public LogBuffer(String cachePath, int capacity, String targetPath, boolean writeThrough) {
        this.cacheFile = new File(cachePath);
        // Capacity below 1 becomes 1, so every line moves to the log at once.
        this.capacity = Math.max(1, capacity);
        this.targetFile = new File(targetPath);
        this.writeThrough = writeThrough;
        // A cache left from an earlier run goes into the log before any new line, keeping line
        // order.
        if (cacheFile.length() > 0) {
            flush();
        }
    }

    public synchronized void write(String line) {
        if (line == null) {
            return;
        }
        // Write-through skips both the cache and the count.
        if (writeThrough) {
            append(targetFile, line.getBytes(StandardCharsets.UTF_8));
            return;
        }
        append(cacheFile, line.getBytes(StandardCharsets.UTF_8));
        pending++;
        // With capacity 3, the third line moves all three from the cache to the log.
        if (pending >= capacity) {
            flush();
        }
    }

    /** Moves the cached lines to the end of the log file. */
    public synchronized void flush() {
        // Reset before the checks, so after a failed read or append the count restarts while the
        // cached lines stay for the next flush.
        pending = 0;
        if (!cacheFile.exists() || cacheFile.length() == 0) {
            return;
        }
        // The whole cache is read into memory, its length cast to int.
        byte[] cached = new byte[(int) cacheFile.length()];
        try (java.io.FileInputStream in = new java.io.FileInputStream(cacheFile)) {
            int off = 0;
            int n;
            while (off < cached.length && (n = in.read(cached, off, cached.length - off)) != -1) {
                off += n;
            }
        } catch (IOException e) {
            return;
        }
        if (append(targetFile, cached)) {
            // The cache is deleted only after the append succeeded; a failed append keeps the
            // lines for the next flush.
            cacheFile.delete();
        }
    }

    /**
     * Creates missing parent folders; false on any write error, which callers take as not
     * appended.
     */
    private static boolean append(File file, byte[] bytes) {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file, true)) {
            out.write(bytes);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
