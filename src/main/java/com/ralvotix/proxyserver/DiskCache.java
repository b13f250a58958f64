package com.ralvotix.proxyserver;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * Video bytes by cache key, one file a key in dir, kept until deleted.
 */
public class DiskCache {
    final File dir;

    public DiskCache(File dir) {
        this.dir = dir;
        dir.mkdirs();
    }

    /** The key's file, whether or not it holds bytes yet. */
    File fileFor(String key) {
        try {
            // URL-encoded so a key with slashes or other path characters stays one file name
            // inside dir; keyOf decodes it back.
            return new File(dir, URLEncoder.encode(key, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    static String keyOf(File file) {
        try {
            return URLDecoder.decode(file.getName(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The key's file, or null while nothing of it is cached. */
    public File getCacheFile(String key) {
        File file = fileFor(key);
        // An empty file counts as not cached, e.g. one created but not yet written.
        return file.length() > 0 ? file : null;
    }

    /** Marks the key's file as just used. */
    public void refresh(String key) {
        File file = getCacheFile(key);
        if (file != null) {
            file.setLastModified(System.currentTimeMillis());
        }
    }

    public void delete(String key) {
        fileFor(key).delete();
    }

    /** Called after bytes were written to the cache. */
    void onWritten(String key) {
    }
}
