/*
 * Defers jobs, push, preload and cache-clean setup until well after startup. doInit registers a
 * page-state listener and posts scheduleTasks for 7 seconds later, and onFinish can request the
 * same work earlier. Both go through the main handler, where the started flag lets only the first
 * run do anything. If the app is in background at that moment the work is skipped, and later calls
 * return early too. Once the work runs, a foreground listener keeps the cache-clean jobs scheduled
 * in foreground and cancelled in background.
 */
package com.ss.android.startup.main;

import android.app.Application;

import com.jalnelin.account.SyncAdapterUtils;
import com.jalnelin.alarm.clock.AlarmPushConfig;
import com.jalnelin.event.AppActiveEventSender;
import com.jalnelin.heartbeat.GcmHeartBeatHelper;
import com.jalnelin.job.AlarmJobManager;
import com.jalnelin.job.JobManager;
import com.jalnelin.sdk.PushSdkHelper;
import com.ss.android.application.BVApplication;
import com.ss.android.application.app.core.AppData;
import com.ss.android.application.app.core.WebViewHelper;
import com.ss.android.application.app.core.fps.MonitorInitializer;
import com.ss.android.application.app.installcheck.InstalledAppChecker;
import com.ss.android.application.app.notify.strategy.ReceiverManager;
import com.ss.android.application.article.ad.event.AdEvents;
import com.ss.android.application.article.video.preload.VideoPreloader;
import com.ss.android.articlejs.ArticleJsManager;
import com.ss.android.application.app.core.init.StartupManager;
import com.ss.android.startup.action.InitAction;
import com.ss.android.framework.config.AppStateUtils;
import com.ss.android.framework.appstate.SessionManager;
import com.ss.android.framework.page.ForegroundMonitor;
import com.ss.android.framework.retrofit.NetModelPref;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.framework.threadpool.ThreadPools;
import com.ss.android.framework.usage.CacheCleanService;
import com.ss.android.utils.kit.string.StringUtils;

import org.json.JSONObject;

/**
 * 延迟初始化动作
 */
public class DelayedInitAction extends InitAction {

    /**
     * Read and written only inside runnables posted to the main handler, so the check and the set
     * happen on one thread.
     */
    private boolean started = false;

    @Override
    public void doInit(Application application) {
        MonitorInitializer.registerPageStateListener();
        // Fires 7000 ms after init; onFinish may have run the work before then.
        ThreadPools.getMainHandler().postDelayed(() -> DelayedInitAction.this.onDelayedInit(application), 7000L);
    }

    private void onDelayedInit(final Application app) {
        scheduleTasks(app);
    }

    @Override
    public void onFinish() {
        // Takes the application from the BVApplication singleton since onFinish receives none; the
        // 7-second post still fires later and returns at the started check.
        scheduleTasks(BVApplication.getInstance());
    }

    private void scheduleTasks(final Application app) {
        ThreadPools.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (started) {
                    return;
                }

                // Set before the background check, so a call that finds the app in background also
                // blocks later calls.
                started = true;

                if (ForegroundMonitor.getInstance().isBackground()) {
                    return;
                }

                // Added at most once because of the started guard; each handler posts again to the
                // main handler, so job changes run there.
                ForegroundMonitor.getInstance().addListener(new ForegroundMonitor.ForegroundListener() {
                    @Override
                    public void onForeground(String activityName) {
                        ThreadPools.getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                JobManager.getInstance().scheduleCleanCacheJob();
                                JobManager.getInstance().scheduleIdleCleanCacheJob();
                                // Runs on each foreground switch, but a stored record is sent at
                                // most once, since reportInstalledApps empties it.
                                reportInstalledApps(app);
                            }
                        });
                    }

                    @Override
                    public void onBackground(String activityName) {
                        ThreadPools.getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                JobManager.getInstance().cancelCleanCacheJob();
                                JobManager.getInstance().cancelIdleCleanCacheJob();
                            }
                        });
                    }
                });

                Application application = app;
                AppData appData = AppData.getInstance();
                AppActiveEventSender.markAppLaunchTime(StartupManager.startTime);

                AppActiveEventSender.sendAppActiveEvent(application, "From App Launch");
                JobManager.getInstance().scheduleJobs();
                AlarmJobManager.getInstance().scheduleJobs();
                GcmHeartBeatHelper.startJob(app);

                SessionManager.getInstance().setEnabled(false);
                SessionManager.getInstance().getTracker().setTopChannel(appData.isNetChannelSelectEnabled());

                SyncAdapterUtils.initSyncWakeJob(application);

                PushSdkHelper.initPushSdkSettings(application);


                ArticleJsManager.getInstance().preload(app);
                ReceiverManager.getInstance().register();

                // The video servers start and the video cache is cleared off the main thread, in
                // that order within one runnable.
                ThreadPools.execute(new Runnable() {
                    @Override
                    public void run() {
                        VideoPreloader.initDownloadServer();
                        VideoPreloader.initCacheServer();
                        VideoPreloader.clearCache();
                    }
                });

                AlarmPushConfig.getInstance().uploadAlarmTriggerTime(app);
                cleanCacheDirs(app);
            }
        });
    }

    private void cleanCacheDirs(final Application application) {
        // 添加清理机制需要保留的目录
        // 社交缓存的存储目录
        CacheCleanService
                .addPreservedPath(WebViewHelper.getCacheDirectory(application, false).getPath());
        // 闪屏图片的保存目录
        CacheCleanService
                .addPreservedPath(WebViewHelper.getSplashCacheDir(application).getPath());

        // 保留metab下的所有目录
        CacheCleanService.addPreservedPath(WebViewHelper.getCacheSubDir(application, "metab-cache").getPath());

        // The cache dir File plus "/WebView" gives the WebView folder inside the app cache dir,
        // e.g. .../cache/WebView.
        CacheCleanService.addPreservedPath(application.getCacheDir() + "/WebView");
    }

    private void reportInstalledApps(Application app) {
        // The record is read before the lock. Inside it, a non-empty record becomes JSON, is
        // reported as a PackageFoundEvent, and is replaced by an empty string.
        String localRecord = NetModelPref.getInstance().packageInstallCheckList.getValue();

        synchronized (NetModelPref.getInstance().packageInstallCheckList) {
            if (!StringUtils.isEmpty(localRecord)) {
                JSONObject params = InstalledAppChecker.buildInstalledAppsJson(localRecord);
                EventReporter.reportEvent(new AdEvents.PackageFoundEvent(params));
                NetModelPref.getInstance().packageInstallCheckList.setValue("");
            }
        }
    }

    @Override
    public String getName() {
        return "MainProcessDelayedInitAction";
    }
}
