package com.ss.android.startup;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import android.ss.com.antispam.AntiSpamManager;

import com.ss.android.ad.splash.core.GlobalInfo;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/** The main process's splash-ad, security and delayed init actions. */
@RunWith(RobolectricTestRunner.class)
public class MainProcessActionsTest {

    @Test
    public void splashInitConnectsTheSplashAdSdk() throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end && !GlobalInfo.isSupportRealTimeRequestAd()) {
            Thread.sleep(20);
        }
        assertTrue(GlobalInfo.isSupportRealTimeRequestAd());
    }

    @Test
    public void securityInitTurnsTheAntiSpamClientOn() {
        assertTrue(AntiSpamManager.checker.isEnabled());
    }

    @Test
    public void delayedInitRegistersTheScreenReceiversAndSchedulesTheJobsOnAForegroundStart() {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(Activity.class).setup();
        assertFalse(hasReceiverFor(app, Intent.ACTION_SCREEN_OFF));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        assertTrue(hasReceiverFor(app, Intent.ACTION_SCREEN_OFF));
        JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        assertFalse(jobs.getAllPendingJobs().isEmpty());
    }

    private static boolean hasReceiverFor(Application app, String action) {
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            if (w.getIntentFilter().hasAction(action)) {
                return true;
            }
        }
        return false;
    }
}
