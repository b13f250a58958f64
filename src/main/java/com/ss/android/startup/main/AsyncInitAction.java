/*
 * Runs main-process setup that has no ordering needs by submitting three runnables and returning
 * at once, so the duration InitAction reports covers only the submission. Two go to the regular
 * pool. One sets up routing, vector resources, the category manager and the per-user cache key.
 * The other preloads views, creates app data, loads settings, installs cookies and starts
 * StartupManager and display setup. The third, on the low-priority pool, preloads feed views and
 * starts the Gecko update; this code sets no order between the three.
 */
package com.ss.android.startup.main;

import android.app.Application;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.CookieManager;

import androidx.appcompat.app.AppCompatDelegate;

import com.crashlytics.android.Crashlytics;
import com.ss.android.application.BVApplication;
import com.ss.android.application.app.core.AppData;
import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.application.app.core.SocialAccountManager;
import com.ss.android.application.app.core.init.StartupManager;
import com.ss.android.application.app.core.init.DeepLinkInitializer;
import com.ss.android.application.app.core.init.FeedViewPreloader;
import com.ss.android.application.app.core.init.ViewPreloader;
import com.ss.android.application.app.browser.gecko.GeckoUpdater;
import com.ss.android.application.app.display.DisplaySettings;
import com.ss.android.application.app.schema.SchemaArouterHandler;
import com.ss.android.application.article.category.CategoryManager;
import com.ss.android.startup.action.InitAction;
import com.ss.android.buzz.arouter.ArouterManager;
import com.ss.android.buzz.arouter.route.BuzzFeedRoute;
import com.ss.android.buzz.arouter.route.BuzzTopicFollowRoute;
import com.ss.android.framework.applog.AppLogManager;
import com.ss.android.framework.retrofit.NetModelPref;
import com.ss.android.framework.threadpool.ThreadPools;
import com.ss.android.i18n.cache.CacheManager;
import com.ss.android.network.CookieManagerHandler;
import app.router.RouteManager;

import java.net.CookieHandler;

/**
 * 无顺序依赖的模块初始化
 */
public class AsyncInitAction extends InitAction {

    @Override
    public void doInit(Application application) {

        ThreadPools.execute(new Runnable() {
            @Override
            public void run() {
                AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

                ArouterManager.Companion.getInstance().setHandler(new SchemaArouterHandler());

                RouteManager.Companion.getInstance().register(new BuzzFeedRoute());
                RouteManager.Companion.getInstance().register(new BuzzTopicFollowRoute());

                CategoryManager.getInstance(); // ensure category manager initialized

                // The key is the user id turned into a string, e.g. id 42 gives "42".
                CacheManager.getInstance().switchKey(String.valueOf(SocialAccountManager.getInstance().getUserId()));
            }
        });

        ThreadPools.execute(new Runnable() {
            @Override
            public void run() {
                ViewPreloader.inflateViews();

                AppData.getInstance().onAppCreate(BVApplication.getInstance());
                DeepLinkInitializer.checkFacebookDeepLink();
                // Runs after onAppCreate in the same runnable, so settings load only once app data
                // has been created.
                AppData.getInstance().settingsManager.loadSettings(BVApplication.getInstance());

                // The release build installs no leak analysis: its watcher is the disabled one.
                BaseApplication.getInstance().refWatcher = com.squareup.leakcanary.RefWatcher.DISABLED;

                // Above KitKat cookies are installed here, off the calling thread; for KitKat and
                // below ModuleInitAction installs them synchronously instead.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                    setupCookies();
                }

                StartupManager.start();
                DisplaySettings.getInstance().preInit();

                // Crash reports get the device id only when one is already known; an empty id is
                // not set.
                if (!TextUtils.isEmpty(AppLogManager.getDeviceId())) {
                    Crashlytics.setString("DID", AppLogManager.getDeviceId());
                }
            }
        });

        ThreadPools.executeLowPriority(new Runnable() {
            @Override
            public void run() {
                FeedViewPreloader.inflateViews();
                GeckoUpdater.startUpdate(application);
            }
        });
    }

    private void setupCookies() {
        // Only net SDK type 0 installs the WebView cookie store as the process-wide java.net
        // CookieHandler. Any throwable is swallowed so the rest of the runnable still runs.
        int sdkType = NetModelPref.getNetSdkType();
        if (sdkType == 0) {
            try {
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.setAcceptCookie(true);
                CookieManagerHandler cmh = new CookieManagerHandler(cookieManager);
                CookieHandler.setDefault(cmh);
            } catch (Throwable e) {
            }
        }
    }

    @Override
    public String getName() {
        return "MainProcessAsyncInitAction";
    }
}
