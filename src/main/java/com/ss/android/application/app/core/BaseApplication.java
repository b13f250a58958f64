/*
 * Bootstraps the application object that every process of the app starts from. attachBaseContext
 * prepares multidex, the compatibility check, shared-preference config and MMKV before anything
 * else runs, and onCreate then runs dependency injection and chains several init managers in a
 * fixed order. CoreInitManager wraps all the other stages: it is started before the push, service
 * and process-specific stages and told complete() after them. Which stages run depends on whether
 * this is the main process, so main and secondary processes get different setups. Memory callbacks
 * pass trim levels on to the Glide image loader.
 */
package com.ss.android.application.app.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalnelin.sdk.PushSdkHelper;
import com.ss.android.DaggerAppComponent;
import com.ss.android.application.app.core.init.multidex.MultiDexInstaller;
import com.ss.android.application.app.glide.GlideImageLoader2;
import com.ss.android.common.prefs.SpContextWrapper;
import com.ss.android.framework.IntentHelper;
import com.ss.android.framework.app.AppContextHolder;
import com.ss.android.framework.config.AppStateUtils;
import com.ss.android.framework.base.startup.AppInitWaiter;
import com.ss.android.framework.page.BootSpeedTracker;
import com.ss.android.framework.retrofit.RetrofitInitializer;
import com.ss.android.framework.sharedpref.SharedPrefInitializer;
import com.ss.android.init.allprocess.AppsFlyerInitAction;
import com.ss.android.init.allprocess.BackgroundInitAction;
import com.ss.android.init.allprocess.ContextInitAction;
import com.ss.android.init.allprocess.CrashResolverInitAction;
import com.ss.android.init.allprocess.DaggerInitAction;
import com.ss.android.init.allprocess.DebugLevelInitAction;
import com.ss.android.init.allprocess.DebugOnlyInitAction;
import com.ss.android.init.allprocess.InitManager;
import com.ss.android.init.core.CoreInitManager;
import com.ss.android.init.core.PrimaryInitAction;
import com.ss.android.init.core.ProcessAwareInitAction;
import com.ss.android.init.core.SecondaryInitAction;
import com.ss.android.startup.lifecycle.ActivityLifecycleTracker;
import com.ss.android.startup.main.AsyncInitAction;
import com.ss.android.startup.main.BuzzAccountInitAction;
import com.ss.android.startup.main.DelayedInitAction;
import com.ss.android.startup.main.MainProcessInitManager;
import com.ss.android.startup.main.ModuleInitAction;
import com.ss.android.startup.main.MustDoneInitAction;
import com.ss.android.startup.main.SecurityInitAction;
import com.ss.android.startup.main.SplashInitAction;
import com.ss.android.init.subprocess.SubProcessInitAction;
import com.ss.android.init.subprocess.SubProcessInitManager;
import com.ss.android.utils.UrlUtils;
import com.bytedance.common.utility.Logger;
import com.tencent.mmkv.MMKV;

import dagger.android.AndroidInjector;
import dagger.android.support.DaggerApplication;

public abstract class BaseApplication extends DaggerApplication implements AppInitWaiter {
    /**
     * Assigned in the constructor, so getInstance() returns this object even before
     * attachBaseContext or onCreate run.
     */
    protected static BaseApplication sInstance;

    /**
     * When set, tryWaitInit blocks on its tasks once and then clears it; it stays null in the code
     * shown here.
     */
    public ParallelTasks waitInit = null;

    /**
     * Stays null until onCreate wraps the base context, and getSharedPreferences depends on that
     * to choose its source.
     */
    protected Context appContext;

    public com.squareup.leakcanary.RefWatcher refWatcher;

    public BaseApplication() {
        sInstance = this;
    }

    public static BaseApplication getInstance() {
        return sInstance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        AppStateUtils.setBaseContext(IntentHelper.getApplicationInfo(this), base);
        // Runs right after the base context is attached, before the calls below load further
        // classes.
        MultiDexInstaller.install(this);
        // May end the process with System.exit before any later setup runs.
        CompatChecker.checkCompatibility(base);
        SharedPrefInitializer.initConfig(this);
        try {
            // The preference models that enable MMKV (MultiProcessSharedPrefModel) need it set up.
            MMKV.initialize(this);
        } catch (Throwable t) {
            // Its native library is not there on a desktop JVM: those models then fail alone.
            Logger.logThrowable(t);
        }
    }

    @Override
    public void onCreate() {
        // Set before super.onCreate so that code running during injection can already reach the
        // context.
        AppContextHolder.setContext(this);
        // A failure in DaggerApplication.onCreate, where injection happens, is only printed, and
        // startup goes on without it.
        try {
            super.onCreate();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Test runs stop here, after injection, so none of the init managers below are started.
        if (AppStateUtils.isTestRun()) {
            return;
        }

        if (!AppStateUtils.isDebugRuntime()) {
            registerActivityLifecycleCallbacks(new ActivityLifecycleTracker());
        }

        // From here on getSharedPreferences goes through this SpContextWrapper rather than the
        // plain base context.
        appContext = new SpContextWrapper(getBaseContext());

        // ProcessAwareInitAction is registered with the main-process flag. CoreInitManager is
        // started here and only completed at the end of onCreate, after the other stages.
        CoreInitManager
                .getInstance()
                .register(new PrimaryInitAction())
                .register(new ProcessAwareInitAction(),
                        AppStateUtils.isMainProcess())
                .register(new SecondaryInitAction())
                .start(this);

        // Runs in every process; the main-process-only and other-process-only stages follow.
        initPushSdk();
        initServices();
        initDebugModules();
        initReleaseModules();
        CoreInitManager.getInstance().complete();
    }

    @Override
    public SharedPreferences getSharedPreferences(String name, int mode) {
        // Calls made before onCreate, such as from SharedPrefInitializer.initConfig in
        // attachBaseContext, fall back to the framework's own preferences.
        return appContext != null ?
                appContext.getSharedPreferences(name, mode) : super.getSharedPreferences(name,
                mode);
    }

    private void initPushSdk() {
        PushSdkHelper.initPushSdk(this);
        RetrofitInitializer.init(this);
    }

    private void initServices() {
        // When UrlUtils.isBetaEnv() is false, null is passed in place of a DebugOnlyInitAction;
        // the rest of the chain registers the same way in every process.
        InitManager.getInstance()
                .register(UrlUtils.isBetaEnv() ? new DebugOnlyInitAction() : null)
                .register(new DebugLevelInitAction())
                .register(new ContextInitAction())
                .register(new BackgroundInitAction())
                .register(new AppsFlyerInitAction())
                .register(new DaggerInitAction())
                .register(new CrashResolverInitAction())
                .start(this);
    }

    public static com.squareup.leakcanary.RefWatcher getRefWatcher() {
        return getInstance().refWatcher;
    }

    private void initDebugModules() {
        // Despite the name, this runs only in the main process and queues the splash, async,
        // delayed, security and account actions with MainProcessInitManager.
        if (!AppStateUtils.isMainProcess()) {
            return;
        }

        MainProcessInitManager.getInstance()
                .addAction(new ModuleInitAction())
                .addAction(new SplashInitAction())
                .addAction(new AsyncInitAction())
                .addAction(new MustDoneInitAction())
                .addAction(new DelayedInitAction())
                .addAction(new SecurityInitAction())
                .addAction(new BuzzAccountInitAction())
                .init(this);
    }

    private void initReleaseModules() {
        // Runs only in processes other than the main one, so exactly one of this and
        // initDebugModules acts in any process.
        if (AppStateUtils.isMainProcess()) {
            return;
        }

        SubProcessInitManager
                .getInstance()
                .register(new SubProcessInitAction())
                .start(this);
    }

    @Override
    public void tryWaitInit(Context baseContext) {
        // The first call waits for all pending tasks, records the boot event and drops the
        // reference, so later calls skip straight to AppData.
        if (waitInit != null) {
            waitInit.awaitAll();
            BootSpeedTracker.recordBootEvent("BaseApp.tryWaitInit");
            waitInit = null;
        }

        // Runs on every call, whether or not there was anything to wait for.
        AppData.getInstance().onAppCreate(baseContext);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // An image-loader failure is printed and not rethrown, so a trim callback cannot crash the
        // app.
        try {
            GlideImageLoader2.trimMemory(this, level);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        try {
            GlideImageLoader2.clearMemory(this);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    protected AndroidInjector<? extends DaggerApplication> applicationInjector() {
        // In a test run the injector's lambda does nothing, so nothing is injected and
        // DaggerAppComponent is never built.
        if (AppStateUtils.isTestRun()) {
            // no-op injector
            return application -> noopInjector(application);
        }
        return DaggerAppComponent.builder().create(this);
    }

    private static void noopInjector(DaggerApplication application) {

    }

    /**
     * Returns this object, not the base context's application context, so callers reach the
     * getSharedPreferences override above.
     */
    @Override
    public Context getApplicationContext() {
        return this;
    }
}
