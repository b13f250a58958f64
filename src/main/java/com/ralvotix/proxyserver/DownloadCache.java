package com.ralvotix.proxyserver;

import java.io.File;

/**
 * The cache of videos downloaded whole: kept until deleted.
 */
public class DownloadCache extends DiskCache {

    /**
     * No size limit: files stay until delete is called.
     */
    public DownloadCache(File dir) {
        super(dir);
    }
}
