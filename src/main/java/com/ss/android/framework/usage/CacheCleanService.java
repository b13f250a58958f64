package com.ss.android.framework.usage;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The cache directories the cache clean keeps: each part of the app that stores lasting files under
 * its cache adds its directory at start.
 */
public class CacheCleanService {
    /**
     * Copy-on-write: adds are safe from any thread, and a clean iterating the set sees a snapshot.
     */
    public static final Set<String> preservedPaths = new CopyOnWriteArraySet<>();

    public static void addPreservedPath(String path) {
        // Null and empty paths are skipped. Matching is by string against File.getAbsolutePath(),
        // so entries must be absolute with no trailing separator.
        if (path != null && !path.isEmpty()) {
            preservedPaths.add(path);
        }
    }
}
