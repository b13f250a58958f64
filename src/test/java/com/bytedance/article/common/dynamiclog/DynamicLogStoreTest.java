package com.bytedance.article.common.dynamiclog;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The dynamic log store writes logged lines to its files on external storage once permitted. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DynamicLogStoreTest {

    @Test
    public void loggedLinesReachTheLogAndKeyMethodFiles() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // No store exists before enableIfPermitted has run with the permission held.
        assertNull(DynamicLogStore.getInstance());

        // Granting the external-storage write permission is what lets enableIfPermitted create the
        // store.
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DynamicLogStore.enableIfPermitted(app);
        DynamicLogStore store = DynamicLogStore.getInstance();
        assertNotNull(store);

        store.getLogEntityManager().log("main looper stalled 250 ms");
        store.getLogEntityManager().log("worker idle");

        File dir = new File(Environment.getExternalStorageDirectory(), "dynamiclog");
        // This reads every plain file directly in the folder, so the check holds whichever log
        // file a line landed in.
        String all = readAll(dir);
        assertTrue(all, all.contains("main looper stalled 250 ms"));
        assertTrue(all, all.contains("worker idle"));
        // the key-method log keeps only the lines of the main thread
        String keyMethod = readAll(new File(dir, "keyMethod"));
        assertTrue(keyMethod, keyMethod.contains("main looper stalled 250 ms"));
        assertTrue(keyMethod, !keyMethod.contains("worker idle"));
    }

    /**
     * Joins the UTF-8 contents of the plain files directly in dir, in listing order. Subfolders
     * are skipped, and a missing folder gives "" because listFiles returns null.
     */
    private static String readAll(File dir) throws Exception {
        StringBuilder out = new StringBuilder();
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isFile()) {
                    out.append(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
                }
            }
        }
        return out.toString();
    }
}
