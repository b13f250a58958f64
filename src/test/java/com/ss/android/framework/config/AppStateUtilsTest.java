package com.ss.android.framework.config;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Which process am I: the application's attachBaseContext classifies the process it starts in (the app's own
 * process is the main one, so the main process's work runs and nothing counts as a background page).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStateUtilsTest {

    @Test
    public void theAppStartsInTheMainProcess() {
        // The app's application already ran attachBaseContext, so the class is initialized for the
        // main process.
        assertTrue(AppStateUtils.isReady());
        assertTrue(AppStateUtils.isMainProcess());
        assertFalse(AppStateUtils.isPushProcess());
        assertFalse(AppStateUtils.isInBackground());
        assertFalse(AppStateUtils.shouldSkipInit());
        assertTrue(AppStateUtils.shouldRefreshAds());
    }
}
