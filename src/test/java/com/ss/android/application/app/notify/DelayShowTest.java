package com.ss.android.application.app.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.os.PowerManager;

import com.jalnelin.JobSchedulerService;
import com.jalnelin.job.JobManager;

import com.ss.android.application.LocalApi;
import com.ss.android.application.app.notify.delay.DelayShowModel;
import com.ss.android.application.app.notify.push.PushMessage;
import com.ss.android.application.app.notify.strategy.ScreenStateReceiver;
import com.ss.android.application.article.favor.FavoriteActivity;

import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start's delayed init registers the screen receiver; screen off drops a delayed push that was showing, and a push
 * with a delay strategy that came while the screen was off is kept and shown by the job that the unlock schedules.
 */
@RunWith(RobolectricTestRunner.class)
public class DelayShowTest {

    @BeforeClass
    public static void api() {
        LocalApi.server(); // before the application, which reads the API's base URL once
    }

    @Test
    public void screenOffCancelsTheDelayedPush() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // a screen in the foreground, then DelayedInitAction runs 7 s after the start
        Robolectric.buildActivity(FavoriteActivity.class, new Intent().putExtra("detail_source", "{}")).setup();
        // Eight seconds of looper time pass the 7 s delayed init.
        ShadowLooper.idleMainLooper(8, TimeUnit.SECONDS);
        assertTrue(shadowOf(app).getRegisteredReceivers().stream()
                .anyMatch(w -> w.broadcastReceiver instanceof ScreenStateReceiver));

        PushMessage msg = new PushMessage();
        msg.fromJsonString("{\"id\":5,\"title\":\"t\",\"content\":\"c\",\"extra\":{\"delay_show_strategy_type\":1}}");
        DelayShowModel model = DelayShowModel.getInstance();
        // Sets up a delayed push that is showing: the message is saved and the state is marked
        // showing as of now.
        model.saveMessage(msg);
        model.updateDelayState(System.currentTimeMillis(), true);

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Screen off clears the showing flag and resets the screen-on time to -1.
        assertTrue(LocalApi.until(() -> !model.notifyIsShowing.getValue()));
        assertEquals(-1L, (long) model.delayShowScreenOnTime.getValue());
    }

    @Test
    public void pushHeldWhileTheScreenWasOffShowsAfterTheUnlock() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the job manager is a process-wide singleton that keeps the application it was made with
        java.lang.reflect.Field jobs = JobManager.class.getDeclaredField("sInstance");
        jobs.setAccessible(true);
        jobs.set(null, null);
        Robolectric.buildActivity(FavoriteActivity.class, new Intent().putExtra("detail_source", "{}")).setup();
        ShadowLooper.idleMainLooper(8, TimeUnit.SECONDS);

        PowerManager power = app.getSystemService(PowerManager.class);
        // A non-interactive screen is what makes the push below be held instead of shown.
        shadowOf(power).setIsInteractive(false);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        new MessageHandleImpl().handleReceivedMessage(app, 1, "{\"id\":6,\"group_id\":6,\"title\":\"Later\",\"content\":\"c\","
                + "\"open_url\":\"sslocal://detail?group_id=6\",\"extra\":{\"delay_show_strategy_type\":1,"
                + "\"delay_show_timeout\":600,\"delay_show_interval\":3}}", 0, "{}");
        ShadowLooper.idleMainLooper();
        NotificationManager notifications = NotifyPopupManager.getInstance().getNotificationManager();
        // Nothing was posted while the screen was off.
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());

        shadowOf(power).setIsInteractive(true);
        // USER_PRESENT is the unlock that schedules the delayed-show job.
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        JobScheduler scheduler = app.getSystemService(JobScheduler.class);
        assertTrue(LocalApi.until(() -> scheduler.getPendingJob(JobManager.JOB_ID_NOTIFY_DELAY_SHOW) != null));
        JobInfo job = scheduler.getPendingJob(JobManager.JOB_ID_NOTIFY_DELAY_SHOW);
        // delay_show_interval 3 in the push gives 3 × 1000 = 3000 ms of minimum latency.
        assertEquals(3000L, job.getMinLatencyMillis());

        // the system runs the job once its latency has passed
        Robolectric.buildService(JobSchedulerService.class).create().get().onStartJob(new JobParameters(
                null, null, job.getId(), null, null, null, 0, false, false, false, null, null, null));
        // The notification is posted asynchronously after the job starts.
        assertTrue(LocalApi.until(() -> !shadowOf(notifications).getAllNotifications().isEmpty()));
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Later", String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TITLE)));
    }
}
