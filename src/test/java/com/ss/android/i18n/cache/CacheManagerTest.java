package com.ss.android.i18n.cache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.ss.android.i18n.cache.base.CacheAccess;
import com.ss.android.i18n.cache.converter.BytesConverter;
import com.ss.android.i18n.cache.converter.IntentConverter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;

/** The per-user object cache: values survive in files, per user key, until they expire. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CacheManagerTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Runs before and after each test, so no user key or cached value carries over into another
     * test.
     */
    @Before
    @After
    public void resetUserKey() {
        CacheManager.getInstance().switchKey("");
        CacheManager.getInstance().evictAll();
    }

    /**
     * Every call gives a new CacheAccess on the named folder under the app's cache directory.
     */
    private CacheAccess build(String dir) {
        return new CacheManager.CacheBuilder().setCacheDir(context, dir).build();
    }

    @Test
    public void valuesAreReadBackFromDiskByANewCache() {
        CacheManager.getInstance().switchKey("user-1");
        CacheAccess cache = build("notifications");
        ArrayList<String> list = new ArrayList<>();
        list.add("first");
        cache.put("list", list);
        // byte[] and Intent go through their own converters; the list uses the cache's default
        // conversion.
        cache.put("raw", new byte[] {1, 2, 3}, new BytesConverter());
        cache.put("intent", new Intent("open").putExtra("id", 7L), new IntentConverter());

        // a new CacheAccess on the same folder has an empty memory and reads the files
        CacheManager.getInstance().clearMap();
        CacheAccess again = build("notifications");
        assertEquals(list, again.get("list"));
        assertArrayEquals(new byte[] {1, 2, 3}, again.get("raw", new BytesConverter()));
        Intent intent = again.get("intent", new IntentConverter());
        assertEquals("open", intent.getAction());
        assertEquals(7L, intent.getLongExtra("id", 0));
        // a key stored through one converter is not found through another
        assertNull(again.get("raw", new IntentConverter()));
    }

    @Test
    public void switchingUserDropsTheOldUsersValues() {
        CacheManager.getInstance().switchKey("user-1");
        build("profile").put("name", "Ann");
        // Under user-2, user-1's values are not visible.
        CacheManager.getInstance().switchKey("user-2");
        assertNull(build("profile").get("name"));

        // Switching back does not bring them back: the switch dropped the old user's values rather
        // than hiding them.
        CacheManager.getInstance().switchKey("user-1");
        assertNull(build("profile").get("name"));
    }

    @Test
    public void expiredValueIsDropped() throws Exception {
        // Max age 60 s. Backdating the files by 120 s puts them past it.
        CacheAccess cache = new CacheManager.CacheBuilder().setMaxAge(60_000L)
                .setCacheDir(context, "short").build();
        cache.put("k", "v");
        assertEquals("v", cache.get("k"));

        File dir = new File(context.getCacheDir(), "short");
        for (File f : dir.listFiles()) {
            assertTrue(f.setLastModified(System.currentTimeMillis() - 120_000L));
        }
        // The expired get returns null and deletes the file, leaving the folder empty.
        assertNull(cache.get("k"));
        assertEquals(0, dir.listFiles().length);
    }

    @Test
    public void trimmingDeletesTheOldestFiles() throws Exception {
        File dir = new File(context.getCacheDir(), "trim");
        assertTrue(dir.mkdirs());
        FileCache fileCache = new FileCache();
        // Three files of 100 bytes with mtimes of 1,000,000, 2,000,000 and 3,000,000 ms, so f0 is
        // the oldest.
        for (int i = 0; i < 3; i++) {
            File f = new File(dir, "f" + i);
            fileCache.write(f, new byte[100]);
            assertTrue(f.setLastModified(1_000_000L * (i + 1)));
        }

        // Keeping 2 files deletes the oldest, f0.
        fileCache.trimToCount(dir, 2);
        assertFalse(new File(dir, "f0").exists());
        assertEquals(2, fileCache.countFiles(dir));

        // The two files left total 200 bytes, above 150. Deleting the older, f1, leaves 100 bytes,
        // so f2 stays.
        fileCache.trimToSize(dir, 150);
        assertFalse(new File(dir, "f1").exists());
        assertTrue(new File(dir, "f2").exists());
    }
}
