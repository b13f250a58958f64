package com.ss.android.framework.applog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ss.android.framework.sharedpref.ShadowMMKV;

import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.robolectric.Shadows.shadowOf;

/**
 * Analytics-SDK init: the start (AppInitializer) sets up the log SDK with the app's id, channel and release, and
 * those reach the common params that every log and API request carries.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMMKV.class)
public class AppLogManagerTest {

    @Test
    public void theStartSetsUpTheLogSdkWithTheAppsIdentity() throws Exception {
        // Init finishes after the start, so this polls for up to 30 s and idles the main looper
        // for steps posted there.
        long end = System.currentTimeMillis() + 30000;
        while (!AppLogManager.isInitialized() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(AppLogManager.isInitialized());
        Map<String, String> params = new HashMap<>();
        AppLogManager.putAppLogParams(params);
        // The expected values are the app's identity as the start sets it up, passed through
        // unchanged.
        assertEquals("1211", params.get("aid"));
        assertEquals("gp", params.get("channel"));
        assertEquals("8c22bbd_20190425", params.get("release_build"));
    }
}
