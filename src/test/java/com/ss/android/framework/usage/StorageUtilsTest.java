package com.ss.android.framework.usage;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StorageUtilsTest {

    /**
     * Writes three bytes and creates any missing parent directories, so every file exists before
     * the clean.
     */
    private static File write(File dir, String name) throws IOException {
        File file = new File(dir, name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[] {1, 2, 3});
        }
        return file;
    }

    /** The cache clean deletes the app's cache but keeps each preserved directory and what it holds. */
    @Test
    public void clearCacheKeepsPreservedPaths() throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        File cache = context.getCacheDir();
        File kept = write(cache, "splash/images/a.png");
        File besideKept = write(cache, "splash/old.tmp");
        File loose = write(cache, "feed.json");
        File nested = write(cache, "webview/data/b.bin");
        File external = write(context.getExternalCacheDir(), "video/c.mp4");
        // Only splash/images is preserved: splash/old.tmp sits beside it and is deleted although
        // splash/images lies inside splash.
        CacheCleanService.addPreservedPath(new File(cache, "splash/images").getPath());

        assertTrue(StorageUtils.clearCache(context, CacheCleanService.preservedPaths));

        assertTrue(kept.exists());
        assertFalse(besideKept.exists());
        assertFalse(loose.exists());
        assertFalse(nested.exists());
        // Emptied subdirectories are removed too, but the cache directory itself stays.
        assertFalse(nested.getParentFile().exists());
        // The external cache directory is cleaned as well.
        assertFalse(external.exists());
        assertTrue(cache.exists());
    }
}
