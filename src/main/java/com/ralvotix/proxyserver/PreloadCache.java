package com.ralvotix.proxyserver;

import java.io.File;

/**
 * The cache of preloaded video starts: least recently used go first.
 */
public class PreloadCache extends DiskLruCache {

    /**
     * Unlimited until setMaxSize sets a limit.
     */
    public PreloadCache(File dir) {
        super(dir);
    }
}
