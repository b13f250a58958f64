package com.ss.android.application.app.mine.locale;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.ss.android.framework.locale.EventRegistry;
import com.ss.android.framework.locale.SettingLocaleEntity;
import com.ss.android.framework.location.LocationHelper;
import com.ss.android.framework.threadpool.ThreadPools;
import com.ss.android.utils.app.AppLocaleResolver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;

/** The languages the language screen lists: the app's own, narrowed and named by the server's list. */
@RunWith(RobolectricTestRunner.class)
public class EventRegistryTest {

    private static SettingLocaleEntity entity(String language, String region, String name) {
        SettingLocaleEntity e = new SettingLocaleEntity();
        e.language = language;
        e.region = region;
        e.display_name = name;
        return e;
    }

    @Test
    public void serverListNarrowsAndNamesTheOfferedLanguages() {
        String[] offered = EventRegistry.getSupportedLanguages();
        assertEquals(6, offered.length);
        Locale japanese = new Locale("ja", "JP");
        assertEquals(japanese.getDisplayName(japanese), EventRegistry.getDisplayName("ja_jp"));

        // a list of languages the app doesn't offer leaves the list as it was
        AppLocaleResolver.getInstance().updateSupportedLocales(Collections.singletonList(entity("xx", "yy", "X")));
        assertArrayEquals(offered, EventRegistry.getSupportedLanguages());

        // "id" is Java's "in"; languages the app doesn't offer are dropped
        AppLocaleResolver.getInstance().updateSupportedLocales(Arrays.asList(
                entity("id", "ID", "Bahasa Indonesia"), entity("en", "US", "English"), entity("xx", "yy", "X")));
        assertArrayEquals(new String[]{"in_id", "en_us"}, EventRegistry.getSupportedLanguages());
        assertEquals("Bahasa Indonesia", EventRegistry.getDisplayName("in_id"));
    }

    /** A system language change reaches the manifest's receiver, which hands the app's locate interval on again. */
    @Test
    public void systemLocaleChangeHandsTheLocateIntervalOnAgain() throws Exception {
        java.lang.reflect.Field interval = LocationHelper.class.getDeclaredField("locateIntervalSeconds");
        interval.setAccessible(true);
        interval.setInt(LocationHelper.getInstance(), 10);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(ThreadPools.getWorkLooper()).idle();
        assertEquals(600, interval.getInt(LocationHelper.getInstance()));
    }
}
