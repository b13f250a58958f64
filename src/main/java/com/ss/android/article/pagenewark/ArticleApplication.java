package com.ss.android.article.pagenewark;

import android.os.Build;

import com.ss.android.application.BVApplication;
import com.ss.android.application.app.core.init.StartupManager;
import com.ss.android.application.app.image.config.ImageConfig;
import com.ss.android.framework.FrameworkGlobals;
import com.ss.android.framework.image.ImageStatisticsReporter;
import com.ss.android.framework.image.NetworkErrorHandler;
import com.ss.android.framework.monitor.SplashTimingTracker;
import com.ss.android.utils.app.locale.LocaleManager;

/**
 * Application entry point that fills process-wide globals and image hooks before the base class
 * starts up.
 */
public class ArticleApplication extends BVApplication {
    @Override
    public void onCreate() {
        // Set before super.onCreate() so anything the base class starts can already read
        // FrameworkGlobals.
        FrameworkGlobals.application = this;
        FrameworkGlobals.packageName = "com.ss.android.article.topbuzzvideo.india";
        ImageConfig.getInstance().register(new NetworkErrorHandler());
        ImageConfig.getInstance().register(new ImageStatisticsReporter());
        LocaleManager.getInstance().setConfig(new AppLocaleConfig());
        // The launch time is stamped before super.onCreate(), so base-class startup work is counted
        // in the launch time.
        StartupManager.startTime = System.currentTimeMillis();
        // super.onCreate() (BVApplication) registers the slide-back activity stack.
        super.onCreate();

        if (Build.VERSION.SDK_INT <= 16) {
        }

        // The splash tracker is stamped after base startup and slide-back setup, so its start time
        // is later than the launch time above.
        SplashTimingTracker.getInstance().setAppStartTime(System.currentTimeMillis());
    }
}
