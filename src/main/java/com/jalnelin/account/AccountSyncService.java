/*
 * Bound service that gives the system the binder of one sync adapter, kept in a static field and
 * built lazily in onCreate. Each sync run notifies observers of AccountProvider.CONTENT_URI and
 * then counts the wake-up in JobModel. Once more than an interval has passed since the first
 * recorded wake, it reports a "Sync" wake-up event with the elapsed time and count, and starts a
 * new window. Every run also sends an app-active event carrying the running sync-event count.
 */
package com.jalnelin.account;

import android.accounts.Account;
import android.app.Service;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.IBinder;

import com.bytedance.common.utility.Logger;
import com.jalnelin.AlarmJobService;
import com.jalnelin.event.AppActiveEventSender;
import com.jalnelin.job.JobModel;
import com.ss.android.framework.setting.SettingsManager;
import com.ss.android.common.applog.AppLog;
import com.ss.android.framework.statistic.ForegroundTracker;
import com.ss.android.framework.statistic.StatisticFlags;
import com.ss.android.framework.statistic.event.EventReporter;

import java.util.concurrent.TimeUnit;

public class AccountSyncService extends Service {
    private static final Object sSyncAdapterLock = new Object();
    private static volatile AccountSyncAdapter sAdapter = null;

    @Override
    public void onCreate() {
        super.onCreate();
        // Double-checked locking on the volatile field keeps a single adapter per process even
        // when onCreate runs again for a new service instance.
        if (sAdapter == null) {
            synchronized (sSyncAdapterLock) {
                if (sAdapter == null) {
                    sAdapter = new AccountSyncAdapter(getApplicationContext(), true);
                }
            }
        }
        Logger.debug(SyncAdapterUtils.TEST_TAG, "AccountSyncService onCreate");
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Null is returned only while sAdapter is unset.
        return (sAdapter == null ? null : sAdapter.getSyncAdapterBinder());
    }

    static class AccountSyncAdapter extends AbstractThreadedSyncAdapter {

        public AccountSyncAdapter(Context context, boolean autoInitialize) {
            super(context, autoInitialize);
        }

        @Override
        public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {
            Logger.warn(SyncAdapterUtils.TEST_TAG, "AccountSyncAdapter onPerformSync");
            // Any failure is logged and swallowed, so a run never records errors in syncResult.
            try {
                // A null observer and syncToNetwork set to false mean this notification does not
                // itself request another sync.
                getContext().getContentResolver().notifyChange(AccountProvider.CONTENT_URI, null, false);
                sendWakeUpEvent(getContext());
            } catch (Throwable t) {
                Logger.error(SyncAdapterUtils.TEST_TAG, "onPerformSync Error " + t);
            }
        }

        private void sendWakeUpEvent(Context context) {
            if (context == null) {
                return;
            }

            JobModel jobModel = JobModel.getInstance();

            // The sync-event counter rises on every call and is never reset here, while wakeTimes
            // counts wakes in the current window and is reset after a report.
            int syncEventWakeTimes = jobModel.mSyncEventWakeTimes.get() + 1;
            int syncAdapterWakeTimes = jobModel.mSyncAdapterWakeTimes.get();
            long firstWakeTime = jobModel.mSyncAdapterFirstWakeTime.get();
            int wakeTimes = syncAdapterWakeTimes + 1;
            long currentTime = System.currentTimeMillis();

            // A stored first-wake time of 0 means no window has started yet, so this run opens
            // one.
            if (firstWakeTime != 0L) {
                long interval = currentTime - firstWakeTime;
                // Example: with a 4-minute interval, a first wake at T and this run at T+5 min
                // give an interval of 300000 ms, so an event carrying that duration is sent and
                // the window restarts now.
                if (interval > getInterval()) {
                    // 可以发了
                    try {
                        // Failures while initialising or reporting are swallowed, so the counters
                        // below still reset even if no event was sent.
                        AppLog.init(context);
                        ForegroundTracker.init(context);

                        AlarmJobService.WakeUpEventV3 event = new AlarmJobService.WakeUpEventV3();
                        event.mWakeTypes = "Sync";
                        event.mWakeDuration = interval;
                        event.mWakeTimes = wakeTimes;

                        EventReporter.reportEvent(event);
                    } catch (Throwable t) {

                    }
                    Logger.debug(SyncAdapterUtils.TEST_TAG, "first wake time-->" + firstWakeTime + ", wakeTimes-->" + wakeTimes);

                    // The window restarts at this run with a count of 0, so the next wake stores
                    // 1.
                    wakeTimes = 0;
                    firstWakeTime = currentTime;
                }
            } else {
                //第一次
                firstWakeTime = currentTime;
            }
            // All three values are written back on every call, including the first, where
            // wakeTimes is the stored count plus one.
            jobModel.saveSyncWakeUpParams(firstWakeTime, wakeTimes, syncEventWakeTimes);
            AppActiveEventSender.sendAppActiveEvent(context, "From Sync Adapter", syncEventWakeTimes);

            Logger.info(SyncAdapterUtils.TEST_TAG, "AccountSyncAdapter refreshCategories syncEventWakeTimes == " + syncEventWakeTimes);
        }

        private long getInterval() {
            // Only the GP flavor with the test setting on uses the 4-minute window; otherwise
            // DEFAULT_ALARM_WAKE_UP_EVENT_INTERVAL is read as seconds.
            if (StatisticFlags.isGpFlavor() && SettingsManager.getInstance().getTestAppActiveEvent()) {
                return TimeUnit.MINUTES.toMillis(4L);
            } else {
                return TimeUnit.SECONDS.toMillis(JobModel.DEFAULT_ALARM_WAKE_UP_EVENT_INTERVAL);
            }
        }
    }
}
