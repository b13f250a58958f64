package com.ss.android.article.pagenewark;

import android.os.Build;

import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.application.app.core.launch.AppLaunchTime;
import com.ss.android.application.app.core.launch.LaunchMonitor;
import com.ss.android.application.app.image.config.ImageConfig;
import com.ss.android.framework.FrameworkGlobals;
import com.ss.android.framework.image.ImageLoaderImpl;
import com.ss.android.framework.image.ImageMonitorImpl;
import com.ss.android.framework.page.slideback.SlideBackManager;
import com.ss.android.framework.timing.SplashTimingTracker;

/**
 * Application entry point that fills process-wide globals and image hooks before the base class
 * starts up.
 */
public class ArticleApplication extends BaseApplication {
    @Override
    public void onCreate() {
        // Set before super.onCreate() so anything the base class starts can already read
        // FrameworkGlobals.
        FrameworkGlobals.application = this;
        FrameworkGlobals.packageName = "com.ss.android.article.topbuzzvideo.india";
        ImageConfig.getInstance().register(new ImageLoaderImpl());
        ImageConfig.getInstance().register(new ImageMonitorImpl());
        // Launch timers are stamped before super.onCreate(), so base-class startup work is counted
        // in the launch time.
        AppLaunchTime.startTime = System.currentTimeMillis();
        LaunchMonitor.appStartTime = System.currentTimeMillis();
        super.onCreate();
        SlideBackManager.init(this);

        if (Build.VERSION.SDK_INT <= 16) {
        }

        // The splash tracker is stamped after base startup and slide-back setup, so its start time
        // is later than the two above.
        SplashTimingTracker.getInstance().setAppStartTime(System.currentTimeMillis());
    }
}
