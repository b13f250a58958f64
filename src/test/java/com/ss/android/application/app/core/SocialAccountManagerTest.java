package com.ss.android.application.app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StandInServer;

/** The account session: signing out through the app's own logout API. */
@RunWith(RobolectricTestRunner.class)
public class SocialAccountManagerTest {

    /**
     * Polls for up to 30 s, draining the main looper each round so callbacks posted from network
     * threads get to run; the test fails on timeout.
     */
    private static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void logoutAsksTheServerAndEndsTheSession() throws Exception {
        // The session comes from this user-info reply, fetched by refreshAccount.
        StandInServer.serve("/api/830/auth/get_user_info", "{\"message\":\"success\",\"data\":{\"name\":\"Bo\",\"user_id\":7}}");
        StandInServer.serve("/api/830/auth/logout", "{\"message\":\"success\",\"data\":{}}");
        final SocialAccountManager accounts = SocialAccountManager.getInstance();
        accounts.refreshAccount(RuntimeEnvironment.getApplication());
        waitUntil(accounts::isLoggedIn);

        accounts.logout();
        waitUntil(() -> !accounts.isLoggedIn());
        // Logout reaches the server exactly once.
        assertEquals(1, StandInServer.received("/api/830/auth/logout").size());
        assertFalse(accounts.isLoggedIn());
    }
}
