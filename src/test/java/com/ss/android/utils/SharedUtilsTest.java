package com.ss.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.ss.android.framework.FrameworkGlobals;
import com.ss.android.utils.app.CountFormatter;
import com.ss.android.utils.app.PushDataStore;
import com.ss.android.utils.app.TimeFormatter;
import com.ss.android.utils.kit.IdCache;
import com.ss.android.utils.ImageIntentUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/** Push ids kept across processes, and counts and times as the feed shows them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SharedUtilsTest {

    @Test
    public void pushIdsSavedByOneCallAreLoadedByTheNext() {
        Context context = RuntimeEnvironment.getApplication();
        Map<String, String> out = new HashMap<>();
        out.put("kept", "1");
        // Nothing is saved yet, so loading leaves the map's own entry and adds none.
        PushDataStore.loadSSIDs(context, out);
        assertEquals(1, out.size());

        Map<String, String> ids = new HashMap<>();
        ids.put("device_id", "42");
        // A value holding '&' and '=' must come back whole after the save and load.
        ids.put("install_id", "a&b=c");
        PushDataStore.saveSSIDs(context, ids);

        Map<String, String> loaded = new HashMap<>();
        PushDataStore.loadSSIDs(context, loaded);
        assertEquals(ids, loaded);
    }

    @Test
    public void countsAndAgesReadAsTheFeedShowsThem() {
        Context context = RuntimeEnvironment.getApplication();
        // 999 stays as it is; 1500 reads "1.5K"; 2,000,000 reads "2M", with no ".0".
        assertEquals("999", CountFormatter.formatCount(context, 999, Locale.US));
        assertEquals("1.5K", CountFormatter.formatCount(context, 1500, Locale.US));
        assertEquals("2M", CountFormatter.formatCount(context, 2_000_000, Locale.US));

        // the application's start hands the framework its Application before any formatter is used
        FrameworkGlobals.application = RuntimeEnvironment.getApplication();
        // formatTimeAgo takes seconds, not milliseconds.
        long now = System.currentTimeMillis() / 1000;
        TimeFormatter formatter = new TimeFormatter(context, Locale.US);
        // The 5 extra seconds put the age just past the two-hour mark, not on it.
        assertEquals("2 hours ago", formatter.formatTimeAgo(context, now - 2 * 3600 - 5));
        assertEquals("1 day ago", formatter.formatTimeAgo(context, now - 86400 - 5));
        // 30 seconds reads as a minute; endsWith leaves the leading count or word open.
        assertTrue(formatter.formatTimeAgo(context, now - 30).endsWith("minute ago"));
    }

    private static IdCache.IdEntry entry(IdCache cache, long id, long time) {
        // IdEntry is an inner class, so each entry is made on the cache it goes into.
        IdCache.IdEntry entry = cache.new IdEntry();
        entry.key = id;
        entry.timestamp = time;
        return entry;
    }

    @Test
    public void repeatedPushIdIsFoundAtAnyLaterTimeAndKeptOnce() {
        IdCache cache = new IdCache(10);
        for (long id = 1; id <= 5; id++) {
            cache.add(entry(cache, id, id * 1000));
        }
        IdCache.IdEntry again = entry(cache, 3, 9000);
        // contains matches on the key alone: key 3 at time 9000 finds the entry stored at 3000.
        assertTrue(cache.contains(again));
        assertEquals(3000, cache.get(again).timestamp);
        // Adding a known key keeps it once, moves it to the end and takes the new time.
        cache.add(again);
        // The stored form is "key|time" pairs joined by '@', oldest first.
        assertEquals("1|1000@2|2000@4|4000@5|5000@3|9000", cache.serialize());

        IdCache loaded = new IdCache(2);
        loaded.load(cache.serialize());
        // A cache of size 2 keeps only the last two pairs, 5 and 3.
        assertEquals("5|5000@3|9000", loaded.serialize());
    }

    @Test
    public void profilePhotoOpensTheCameraWithTheOutputFile() {
        android.app.Activity page = org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup().get();
        android.content.pm.ResolveInfo camera = new android.content.pm.ResolveInfo();
        camera.activityInfo = new android.content.pm.ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        // A camera is registered for the capture intent so that takePhoto finds an activity to
        // start.
        org.robolectric.Shadows.shadowOf(page.getPackageManager()).addResolveInfoForIntent(
                new android.content.Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE)
                        .addCategory(android.content.Intent.CATEGORY_DEFAULT), camera);
        android.net.Uri output = android.net.Uri.parse("content://com.example.files/avatar.jpg");

        assertTrue(ImageIntentUtil.takePhoto(page, 3, output, false));
        android.content.Intent started = org.robolectric.Shadows.shadowOf(page).getNextStartedActivity();
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, started.getAction());
        assertEquals(output, started.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT));
        // The started intent is aimed at the resolved camera's package.
        assertEquals("com.example.camera", started.getPackage());
    }
}
