/*
 * Initialises SDKs and feature modules synchronously on the calling thread, in the order of the
 * calls in doInit. That order is start protection, ad SDKs, cookie sync, permissions, share
 * handlers and accounts, article prefetch, network monitor, ARouter and framework config, then
 * initModules and the fantasy dependency. Last comes the "line" client when a network is
 * available. Unlike AsyncInitAction, its full run time is what InitAction reports.
 */
package com.ss.android.startup.main;

import android.app.Application;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.alibaba.android.arouter.launcher.ARouter;
import com.bytedance.common.utility.Logger;
import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.application.app.nativeprofile.init.ModuleInitRunner;
import com.ss.android.application.app.nativeprofile.init.NativeProfileModuleInit;
import com.ss.android.application.app.search.SearchInitHelper;
import com.ss.android.application.app.search.init.SearchModuleInit;
import com.ss.android.application.app.permission.PermissionHelper;
import com.ss.android.application.article.ad.model.AdManager;
import com.ss.android.application.article.adsymphony.manager.AdSymphonyManager;
import com.ss.android.application.article.detail.init.DetailModuleInit;
import com.ss.android.application.article.favor.init.FavorModuleInit;
import com.ss.android.application.article.history.init.HistoryModuleInit;
import com.ss.android.application.article.liked.LikedModuleInitializer;
import com.ss.android.application.article.liked.init.LikedModuleInit;
import com.ss.android.application.article.local.CityModuleInit;
import com.ss.android.application.article.notification.init.NotificationModuleInit;
import com.ss.android.application.article.subscribe.init.SubscribeModuleInit;
import com.ss.android.application.article.feed.ArticleQueryThread;
import com.ss.android.application.social.account.AccountManager;
import com.ss.android.application.social.account.delegate.sso.NetSsoHandler;
import com.ss.android.application.social.impl.SocialShareRegistry;
import com.ss.android.application.startprotector.StartProtector;
import com.ss.android.feedback.init.FeedBackMoudleInit;
import com.ss.android.startup.action.InitAction;
import com.ss.android.framework.config.FrameworkConfig;
import com.ss.android.network.CookieManagerHandler;
import com.ss.android.network.utils.NetworkMonitor;
import com.ss.android.framework.retrofit.NetModelPref;

import java.net.CookieHandler;

/**
 * 其他模块初始化
 */
public class ModuleInitAction extends InitAction {
    @Override
    public void doInit(final Application application) {
        StartProtector.getInstance().install(application);
        AdManager.getInstance().initAdSdk();
        Logger.d("MainProcessModuleInitAction", "dev: start int Symphony AdManager");
        AdSymphonyManager.getInstance().initSdk();
        // The CookieSyncManager instance is created before any cookie setup. On KitKat and below,
        // the java.net cookie handler is also installed here on the calling thread. Newer versions
        // get it from AsyncInitAction's background runnable instead, so exactly one of the two
        // branches runs for a given SDK level.
        CookieSyncManager.createInstance(BaseApplication.getInstance());
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            setupCookies();
        }
        PermissionHelper.application = application;
        SocialShareRegistry.registerShareHandlers();
        // init is called before getInstance is used, here for the SSO handler and below for the
        // network check and client.
        AccountManager.init(application);
        AccountManager.getInstance().setSsoHandler(new NetSsoHandler());
        ArticleQueryThread.prefetchArticles(application);
        // Called only for the side effect of creating the monitor; the instance is dropped.
        NetworkMonitor.getInstance(); // init
        ARouter.init(application);
        FrameworkConfig.init();
        initModules();
        // the live game has the app's services (account, reminders) whatever opens this process
        com.ss.android.application.fantasy.FantasyDepend.install(application);
        // The "line" client is attached only when the account manager reports a network; without
        // one this launch skips it.
        if (AccountManager.getInstance().isNetworkAvailable()) {
            AccountManager.getInstance().attachClient(application, "line");
        }
    }

    /**
     * Each module publishes its screens and callbacks through its adapter, run by the module's
     * own runner where it has one.
     */
    private void initModules() {
        // Each line builds one module's init object and passes it to that module's own initializer
        // or runner, whose method name differs per module.
        new SearchInitHelper().initModule(new SearchModuleInit().get());
        new ModuleInitRunner().runInit(new NativeProfileModuleInit().getAdapter());
        new com.ss.android.application.article.detail.module.ModuleInitializer()
                .initModule(new DetailModuleInit().get());
        new com.ss.android.application.article.favor.ModuleInitializer()
                .initModule(new FavorModuleInit().getAdapter());
        new com.ss.android.application.article.history.ModuleInitRunner()
                .runModuleInit(new HistoryModuleInit().getAdapter());
        new LikedModuleInitializer().initModule(new LikedModuleInit().get());
        new com.ss.android.application.article.local.ModuleInitializer()
                .initModule(new CityModuleInit().get());
        new com.ss.android.application.article.notification.init.ModuleInitializer()
                .init(new NotificationModuleInit().get());
        // Subscribe and feedback have no separate runner: the object from get() runs its own init.
        new SubscribeModuleInit().get().init();
        new FeedBackMoudleInit().get().init();
    }

    private void setupCookies() {
        // Same steps as in AsyncInitAction: only net SDK type 0 makes the WebView cookie store the
        // default java.net CookieHandler, and any throwable is ignored.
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
        return "MainProcessModuleInitAction";
    }
}
