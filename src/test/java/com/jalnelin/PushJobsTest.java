package com.jalnelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.jalnelin.account.AccountProvider;
import com.jalnelin.account.SyncAdapterUtils;
import com.jalnelin.job.AlarmJobManager;
import com.jalnelin.job.JobManager;
import com.jalnelin.job.JobModel;
import com.jalnelin.sdk.status.PushNotifyStatusController;
import com.jalnelin.task.DelayShowTask;
import com.jalnelin.task.LocalPullTask;
import com.ss.android.application.app.notify.delay.DelayShowModel;
import com.ss.android.application.app.notify.push.PushMessage;
import com.ss.android.application.app.notify.strategy.ReceiverManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.List;
import java.time.Duration;
import java.util.concurrent.Callable;

import stubserver.StandInServer;

/**
 * The wake-ups and jobs that the start's DelayedInitAction sets up (JobManager, AlarmJobManager,
 * SyncAdapterUtils, the boot receiver of ReceiverManager), and the jobs that end in a notification.
 */
@RunWith(StandInServer.Runner.class)
public class PushJobsTest {

    private static final String PULL_PATH = "/api/830/push";

    private static String push(long id, String title, String extra) {
        return "{\"id\":" + id + ",\"group_id\":" + id + ",\"title\":\"" + title + "\",\"content\":\"Body\","
                + "\"open_url\":\"sslocal://detail?group_id=" + id + "\",\"pass_through\":1,\"extra\":" + extra + "}";
    }

    private static List<Integer> pendingJobIds(Application app) {
        List<Integer> ids = new ArrayList<>();
        for (JobInfo job : app.getSystemService(JobScheduler.class).getAllPendingJobs()) {
            assertEquals(JobSchedulerService.class.getName(), job.getService().getClassName());
            ids.add(job.getId());
        }
        return ids;
    }

    private static List<Notification> notifications(Application app) {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    /** The managers are process-wide singletons that keep the Application they were made with. */
    @Before
    public void freshManagers() throws Exception {
        for (String[] field : new String[][]{{"com.jalnelin.job.JobManager", "sInstance"},
                {"com.jalnelin.job.AlarmJobManager", "mInstance"},
                {"com.ss.android.application.app.notify.strategy.ReceiverManager", "instance"}}) {
            java.lang.reflect.Field f = Class.forName(field[0]).getDeclaredField(field[1]);
            f.setAccessible(true);
            f.set(null, null);
        }
        PushNotifyStatusController.saveNotifyStatusIntoSp(true);
    }

    @Test
    public void startSchedulesTheHeartbeatJobAndBootReschedulesIt() {
        Application app = RuntimeEnvironment.getApplication();
        JobManager.getInstance().scheduleJobs();
        List<Integer> ids = pendingJobIds(app);
        assertTrue(ids.toString(), ids.contains(JobManager.JOB_ID_GCM_HEART_BEAT));
        // the token job waits for an interval from the server's settings
        assertFalse(ids.toString(), ids.contains(JobManager.JOB_ID_REFRESH_TOKEN));

        app.getSystemService(JobScheduler.class).cancelAll();
        ReceiverManager.getInstance().register();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(pendingJobIds(app).contains(JobManager.JOB_ID_GCM_HEART_BEAT));
    }

    @Test
    public void alarmWakeUpIsSetOnceAndItsServiceCountsTheWake() {
        Application app = RuntimeEnvironment.getApplication();
        AlarmJobManager.getInstance().scheduleJobs();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getScheduledAlarms().get(0);
        Intent wake = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(AlarmJobService.class.getName(), wake.getComponent().getClassName());
        AlarmJobManager.getInstance().scheduleJobs();
        assertEquals(1, alarms.getScheduledAlarms().size());

        int before = JobModel.getInstance().mAlarmWakeTimes.get();
        Robolectric.buildService(AlarmJobService.class, wake).create().startCommand(0, 1);
        assertEquals(before + 1, JobModel.getInstance().mAlarmWakeTimes.get().intValue());
        assertTrue(JobModel.getInstance().mAlarmFirstWakeTime.get() > 0);
    }

    @Test
    public void alarmWakeUpIsSetAgainAfterItWasCancelled() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        AlarmJobManager.getInstance().scheduleJobs();
        AlarmJobManager.getInstance().cancelGcmJob();
        assertEquals(0, alarms.getScheduledAlarms().size());
        AlarmJobManager.getInstance().scheduleJobs();
        assertEquals(1, alarms.getScheduledAlarms().size());
        AlarmJobManager.getInstance().cancelGcmJob();
    }

    @Test
    public void syncWakeAddsTheAccountWithAPeriodicSync() {
        Application app = RuntimeEnvironment.getApplication();
        SyncAdapterUtils.initSyncWakeJob(app);
        Account[] accounts = AccountManager.get(app).getAccountsByType(SyncAdapterUtils.ACCOUNT_TYPE);
        assertEquals(1, accounts.length);
        assertTrue(ContentResolver.getSyncAutomatically(accounts[0], AccountProvider.AUTHORITY));
        assertEquals(1, ContentResolver.getPeriodicSyncs(accounts[0], AccountProvider.AUTHORITY).size());
    }

    @Test
    public void delayedMessageIsShownByItsJobUntilItTimesOut() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        PushMessage message = new PushMessage();
        message.fromJson(new JSONObject(push(2001, "Later", "{\"delay_show_strategy_type\":1,\"delay_show_timeout\":600}")));
        DelayShowModel.DelayMessage saved = new DelayShowModel.DelayMessage();
        saved.model = message;
        saved.messageReceiveTime = System.currentTimeMillis();
        assertTrue(DelayShowTask.shouldDelayShow(saved));
        DelayShowModel.getInstance().saveMessage(saved);

        Robolectric.buildActivity(android.app.Activity.class).setup();
        DelayShowTask.executeJob(app);
        waitUntil(() -> !notifications(app).isEmpty());
        assertEquals("Later", String.valueOf(notifications(app).get(0).extras.getCharSequence(Notification.EXTRA_TITLE)));

        saved.messageReceiveTime = System.currentTimeMillis() - 601_000L;
        assertFalse(DelayShowTask.shouldDelayShow(saved));
    }

    @Test
    public void localPullAsksTheServerAndShowsTheMessage() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        JSONObject data = new JSONObject().put("message", push(3001, "Pulled", "{}")).put("enable_show", 1)
                .put("next_schedule_duration", 3600);
        StandInServer.serve(PULL_PATH, new JSONObject().put("message", "success").put("data", data).toString());
        JobModel.getInstance().mEnableLocalPull.set(true);
        JobModel.getInstance().mLastLocalPullTime.set(System.currentTimeMillis() - 7_200_000L);
        JobModel.getInstance().mNextLocalPullDuration.set(60L);

        // the user is in the app: in the background a pushed article may come as an in-app alert instead
        Robolectric.buildActivity(android.app.Activity.class).setup();
        final boolean[] done = {false};
        new LocalPullTask() {
            @Override
            public void onNext(String messageString) {
            }

            @Override
            public void onError(Throwable e) {
                done[0] = true;
            }

            @Override
            public void onCompleted() {
                done[0] = true;
            }
        }.execute(app);
        waitUntil(() -> done[0]);
        assertEquals(1, StandInServer.received(PULL_PATH).size());
        assertTrue(StandInServer.received(PULL_PATH).get(0).contains("last_active_time="));
        waitUntil(() -> !notifications(app).isEmpty());
        assertEquals("Pulled", String.valueOf(notifications(app).get(0).extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertEquals(3600L, JobModel.getInstance().mNextLocalPullDuration.get().longValue());
    }

    @Test
    public void localPullStopsWhenTheUserOrTheSystemTurnsNotificationsOff() {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        JobModel.getInstance().mEnableLocalPull.set(true);
        PushNotifyStatusController.saveNotifyStatusIntoSp(true);
        assertTrue(LocalPullTask.isEnableToLocalPush());

        shadowOf(manager).setNotificationsEnabled(false);
        assertFalse(PushNotifyStatusController.isPushEnable(app));
        assertFalse(LocalPullTask.isEnableToLocalPush());

        shadowOf(manager).setNotificationsEnabled(true);
        PushNotifyStatusController.saveNotifyStatusIntoSp(false);
        try {
            assertFalse(LocalPullTask.isEnableToLocalPush());
        } finally {
            // the push model is a process-wide singleton
            PushNotifyStatusController.saveNotifyStatusIntoSp(true);
        }
    }
}
