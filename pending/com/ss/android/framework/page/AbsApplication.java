package com.ss.android.framework.page;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import androidx.collection.ArrayMap;

import com.crashlytics.android.Crashlytics;
import com.ss.android.application.app.core.AppComponentHolder;
import com.ss.android.application.app.core.AppCore;
import com.ss.android.application.app.core.runtime.ActivityInitializer;
import com.ss.android.application.app.glide.GlideImageLoader;
import com.ss.android.framework.config.FrameworkFlags;
import com.ss.android.framework.activity.ActivityHelper;
import com.ss.android.framework.handler.MessageHandler;
import com.ss.android.framework.statistic.ActivityTracker;
import com.ss.android.framework.statistic.event.app.AppEnterEvent;
import com.ss.android.framework.statistic.event.app.AppExitEvent;
import com.ss.android.framework.statistic.event.app.PageStayEvent;
import com.ss.android.framework.statistic.event.EventReporter;

import dagger.android.AndroidInjector;
import dagger.android.support.DaggerApplication;

/**
 * Tracks when the app moves between foreground and background and reports app enter, app exit and
 * per-page stay events.
 */
public class AbsApplication extends DaggerApplication implements MessageHandler.EventHandler {

    private Handler handler = new MessageHandler(this);

    private static final int HANDLE_APP_EXIT = 100;

    private boolean inBackground = true;
    private boolean appPaused = true;
    private long foregroundStartTime = 0;

    /**
     * Set in the constructor, so it always holds the last instance that was created.
     */
    protected static AbsApplication instance;
    public static AbsApplication getInstance() {
        return instance;
    }
    protected ArrayMap<String, Long> activityStartTimes = new ArrayMap<>();

    /**
     * Default constructor.
     */
    public AbsApplication() {
        instance = this;
    }

    @Override
    protected AndroidInjector<? extends DaggerApplication> applicationInjector() {
      return AppComponentHolder.getInstance().injectorFor(this);
    }

    /**
     * Reports app exit message.
     *
     * @param page exit activity`s simple name
     */
    private void reportAppExit(String page) {
        // Exit is reported only once per foreground session. It is reported only if no resume has
        // cleared appPaused during the 800 ms delay.
        if (inBackground) {
            return;
        }
        if (appPaused) {
            inBackground = true;
            PageSessionManager.getInstance().onPageVisibilityChanged(true, page);
            long st = foregroundStartTime;
            foregroundStartTime = 0;
            AppExitEvent event = new AppExitEvent();
            event.mExitPage = page;
            // Stay time is elapsed milliseconds divided into seconds, so 12500 ms becomes 12.5.
            event.mStayTime = (SystemClock.elapsedRealtime() - st) / 1000.;
            EventReporter.report(this, event);
        }
    }

  @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
  @Override
  public void onCreate() {
    super.onCreate();

    // In lite mode no callbacks are registered, so no enter, exit or page stay events are sent.
    if (!FrameworkFlags.isLiteMode()) {
      registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {

      @Override
      public void onActivityStopped(Activity activity) {
        if (ActivityHelper.isIgnored(activity)) {
          return;
        }
      }

      @Override
      public void onActivityStarted(Activity activity) {
        if (ActivityHelper.isIgnored(activity)) {
          return;
        }
      }

      @Override
      public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        if (ActivityHelper.isIgnored(activity)) {
          return;
        }
      }

      @Override
      public void onActivityResumed(Activity activity) {
        if (ActivityHelper.isIgnored(activity)) {
          return;
        }

        // Cancels a pending exit report. 100 is the same code as HANDLE_APP_EXIT, so moving
        // between activities within 800 ms is not counted as leaving.
        handler.removeMessages(100);

        appPaused = false;
        // The old value is read before it is cleared, so the enter event fires only on the first
        // resume after being in the background.
        boolean inBackground = AbsApplication.this.inBackground;

        AbsApplication.this.inBackground = false;

        if (inBackground){
          String name = "";
          if (activity != null){
            name = activity.getClass().getSimpleName();
          }

          PageSessionManager.getInstance().onPageVisibilityChanged(false, name);
          foregroundStartTime = SystemClock.elapsedRealtime();
          AppEnterEvent event = new AppEnterEvent();
          event.mEnterPage = name;
          EventReporter.report(AbsApplication.this, event);
        }

        if (activity != null) {
          try {
            // Entries are keyed by hashCode text and removed on pause, so each resume and pause
            // pair is measured once.
            String hashCode = String.valueOf(activity.hashCode());
            activityStartTimes.put(hashCode, SystemClock.elapsedRealtime());
          } catch (Exception e) {
          }
        }

        AppCore appCore = AppCore.getInstance();
        appCore.onActivityResumed(activity);

        try {
          ActivityHelper.markResumed(activity);
        } catch (Exception e) {
          Crashlytics.logException(e);
        }
      }

      @Override
      public void onActivityPaused(Activity activity) {
        if (ActivityHelper.isIgnored(activity)) {
          return;
        }

        AppCore appCore = AppCore.getInstance();
        appCore.onActivityPaused(activity);

        appPaused = true;
        Message msg = AbsApplication.this.handler.obtainMessage(100);
        msg.obj = activity != null ? activity.getClass().getSimpleName() : "";
        // The exit report is delayed so that the next activity's resume has time to cancel it.
        AbsApplication.this.handler.sendMessageDelayed(msg, 800);

        if (activity != null) {
          try {
            String hashCode = String.valueOf(activity.hashCode());
            Long activityStartTime = activityStartTimes.get(hashCode);
            // With no recorded resume the start time is 0, and reportPageStay then skips the
            // event.
            if (null == activityStartTime) {
              activityStartTime = 0L;
            }
            reportPageStay(activityStartTime, activity.getClass().getSimpleName());
            activityStartTimes.remove(hashCode);
          } catch (Exception e) {
          }
        }

        try {
          ActivityHelper.markPaused(activity);
        } catch (Exception e) {
          Crashlytics.logException(e);
        }
      }

      @Override
      public void onActivityDestroyed(Activity activity) {
        if (ActivityHelper.isIgnored(activity)) {
          return;
        }
        ActivityTracker.getInstance().onActivityDestroyed(activity);
        GlideImageLoader.getInstance().clearRequests(activity);
      }

      @Override
      public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if (ActivityHelper.isIgnored(activity)) {
          return;
        }
        new ActivityInitializer(activity).init();
        ActivityHelper.markCreated(activity);
      }
    });
    }
  }

    private void reportPageStay(long activityStartTime, String page) {
        // A start time of zero or less means no resume was recorded, so no event is sent.
        if (activityStartTime <= 0) {
            return;
        }
        PageStayEvent pageStayEvent = new PageStayEvent();
        pageStayEvent.mPage = page;
        pageStayEvent.mStayTime = (SystemClock.elapsedRealtime() - activityStartTime) / 1000.;
        EventReporter.report(this, pageStayEvent);
    }

    @Override
    public void handleMsg(Message msg) {
        switch (msg.what) {
            case HANDLE_APP_EXIT:
                reportAppExit((String)msg.obj);
                break;
            default:
                break;
        }
    }
}
