/*
 * Static launch-state flags and the first start-up steps. start marks the launch, bumps the
 * introduction count, refreshes the badge and, once the app config is loaded, registers the
 * performance monitor. The page callbacks below clear the deferred and started flags, and reset
 * returns all three fields to their idle values. scheduleIndiaApp opens a companion app at most
 * once.
 */
package com.ss.android.application.app.core.init;

import com.ss.android.application.BVApplication;
import com.ss.android.application.app.core.AppData;
import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.application.app.core.fps.MonitorInitializer;
import com.ss.android.application.app.notify.util.NotifyUtils;
import com.ss.android.framework.IntentHelper;
import com.ss.android.framework.threadpool.ThreadPools;

import rx.Observable;
import rx.Subscriber;

public class StartupManager {
    public static boolean deferred;
    public static boolean started;
    public static long startTime;

    public static void start() {
        started = true;
        // The count is written before the config check, so it is bumped even when the monitor is
        // not started.
        HomeShowConfig.getInstance().incrementIntroductionCount();
        NotifyUtils.refreshBadge(BVApplication.getInstance());
        if (!AppInitConfig.getInstance().isConfigLoaded()) {
            return;
        }
        MonitorInitializer.initMonitor(BaseApplication.getInstance());
    }

    public static void scheduleIndiaApp() {
        AppData appData = AppData.getInstance();
        // Runs only when promotion is enabled and the shortcut has not been shown yet. Both
        // shown-flags are set before the launch, so later calls return early even if the launch
        // fails.
        if (!appData.isIndiaAppPromotionEnabled()) {
            return;
        }
        if (appData.isAppShortcutShowed()) {
            return;
        }
        AppInitConfig.getInstance().markAppShortcutShown();
        appData.setAppShortcutShowed(true);
        // The launch runs on the ThreadPools scheduler. launchIndiaApp ignores the subscriber, so
        // nothing is emitted, and subscribe is called without handlers.
        Observable.create((Observable.OnSubscribe<Object>) subscriber -> launchIndiaApp(subscriber)).subscribeOn(ThreadPools.getScheduler()).subscribe();
    }

    private static void launchIndiaApp(Subscriber<? super Object> ignored) {
        IntentHelper.openApp(BVApplication.getInstance(), "com.ss.android.article.topbuzzvideo.india");
    }

    /** The main page made its first tab fragment: work held back for the first frames may run. */
    public static void onFragmentCreated() {
        clearDeferred();
    }

    /** The feed list shows: the launch is over. */
    public static void onFeedShown() {
        started = false;
    }

    /** The main page is gone: the next main page is a new launch. */
    public static void reset() {
        // Clears all three fields together, so a launch that never reached onFeedShown or
        // onFragmentCreated leaves no flag behind.
        started = false;
        deferred = false;
        startTime = 0;
    }

    public static boolean isDeferred() { return deferred; }

    public static void setDeferred() {
        deferred = true;
    }

    public static void clearDeferred() {
        deferred = false;
    }
}
