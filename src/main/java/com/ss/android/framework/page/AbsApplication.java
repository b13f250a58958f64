/*
 * Application class that tracks foreground sessions and how long each screen is shown, through one
 * activity lifecycle callback that ignores popup activities. A resume after the app was in the
 * background reports an enter event and starts the session clock. Each pause posts a delayed exit
 * message, and any resume within 800 ms cancels it, so moving between screens does not end the
 * session. When the message runs, handleMsg calls reportAppExit, which reports the session length
 * if the app is still paused. Resume and pause also pair up per activity hash code to report each
 * screen's stay time.
 */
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
import com.ss.android.application.app.core.AppData;
import com.ss.android.application.app.core.init.ActivityResumeTask;
import com.ss.android.application.app.glide.GlideImageLoader2;
import com.ss.android.framework.applog.AppLogManager;
import com.ss.android.framework.handler.MessageHandler;
import com.ss.android.framework.statistic.ActivityTracker;
import com.ss.android.framework.statistic.event.StatisticEvents.AppEnterEvent;
import com.ss.android.framework.statistic.event.StatisticEvents.AppExitEvent;
import com.ss.android.framework.statistic.event.StatisticEvents.PageStayEvent;
import com.ss.android.framework.statistic.event.EventReporter;

import dagger.android.AndroidInjector;
import dagger.android.support.DaggerApplication;

public class AbsApplication extends DaggerApplication implements MessageHandler.EventHandler {

    private Handler handler = new MessageHandler(this);

    private static final int HANDLE_APP_EXIT = 100;

    /**
     * Both start true, so the very first resume counts as entering the foreground.
     */
    private boolean inBackground = true;
    private boolean appPaused = true;
    private long foregroundStartTime = 0;

    protected static AbsApplication instance;
    public static AbsApplication getInstance() {
        return instance;
    }
    /**
     * Keyed by activity hash code as text; an entry is added on resume and removed on the matching
     * pause.
     */
    protected ArrayMap<String, Long> activityStartTimes = new ArrayMap<>();

    /**
     * Default constructor.
     */
    public AbsApplication() {
        // Sets the static instance, so getInstance returns null until this constructor has run.
        instance = this;
    }

    @Override
    protected AndroidInjector<? extends DaggerApplication> applicationInjector() {
      // No component injects this application's screens: the injector only marks it injected.
      return application -> dagger.android.DaggerApplication_MembersInjector.injectSetInjected(application);
    }

    /**
     * Reports app exit message.
     *
     * @param page exit activity`s simple name
     */
    private void reportAppExit(String page) {
        // Returns at once when already in the background, and does nothing if a resume cleared
        // appPaused before the message ran.
        if (inBackground) {
            return;
        }
        if (appPaused) {
            inBackground = true;
            ForegroundMonitor.getInstance().setForeground(true, page);
            long st = foregroundStartTime;
            foregroundStartTime = 0;
            AppExitEvent event = new AppExitEvent();
            event.mExitPage = page;
            // Stay time is in seconds on the elapsed-realtime clock: a session started at 10000 ms
            // and ended at 25500 ms reports 15.5.
            event.mStayTime = (SystemClock.elapsedRealtime() - st) / 1000.;
            EventReporter.reportEvent(event);
        }
    }

  @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
  @Override
  public void onCreate() {
    super.onCreate();

    // Always registered, as the start's lifecycle tracker is: the app has no lite mode.
    {
      registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {

      @Override
      public void onActivityStopped(Activity activity) {
        if (AppLogManager.isPopupActivity(activity)) {
          return;
        }
      }

      @Override
      public void onActivityStarted(Activity activity) {
        if (AppLogManager.isPopupActivity(activity)) {
          return;
        }
      }

      @Override
      public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        if (AppLogManager.isPopupActivity(activity)) {
          return;
        }
      }

      @Override
      public void onActivityResumed(Activity activity) {
        if (AppLogManager.isPopupActivity(activity)) {
          return;
        }

        // Cancels a pending exit message from the previous pause (100 is HANDLE_APP_EXIT), so a
        // quick switch between activities keeps the session going.
        handler.removeMessages(100);

        appPaused = false;
        // The old flag is read before it is cleared; only a true value here marks a return from
        // the background.
        boolean inBackground = AbsApplication.this.inBackground;

        AbsApplication.this.inBackground = false;

        if (inBackground){
          String name = "";
          if (activity != null){
            name = activity.getClass().getSimpleName();
          }

          ForegroundMonitor.getInstance().setForeground(false, name);
          foregroundStartTime = SystemClock.elapsedRealtime();
          AppEnterEvent event = new AppEnterEvent();
          event.mEnterPage = name;
          EventReporter.reportEvent(event);
        }

        if (activity != null) {
          try {
            String hashCode = String.valueOf(activity.hashCode());
            activityStartTimes.put(hashCode, SystemClock.elapsedRealtime());
          } catch (Exception e) {
          }
        }

        AppData appCore = AppData.getInstance();
        appCore.onActivityResumed(activity);

        try {
          AppLogManager.onResume(activity);
        } catch (Exception e) {
          Crashlytics.logException(e);
        }
      }

      @Override
      public void onActivityPaused(Activity activity) {
        if (AppLogManager.isPopupActivity(activity)) {
          return;
        }

        AppData appCore = AppData.getInstance();
        appCore.onActivityPaused(activity);

        appPaused = true;
        // The exit report waits 800 ms and carries the paused activity's simple name, or an empty
        // string.
        Message msg = AbsApplication.this.handler.obtainMessage(100);
        msg.obj = activity != null ? activity.getClass().getSimpleName() : "";
        AbsApplication.this.handler.sendMessageDelayed(msg, 800);

        if (activity != null) {
          try {
            String hashCode = String.valueOf(activity.hashCode());
            // A missing start time becomes 0, which reportPageStay skips, so a pause without a
            // recorded resume reports nothing.
            Long activityStartTime = activityStartTimes.get(hashCode);
            if (null == activityStartTime) {
              activityStartTime = 0L;
            }
            reportPageStay(activityStartTime, activity.getClass().getSimpleName());
            activityStartTimes.remove(hashCode);
          } catch (Exception e) {
          }
        }

        try {
          AppLogManager.onPause(activity);
        } catch (Exception e) {
          Crashlytics.logException(e);
        }
      }

      @Override
      public void onActivityDestroyed(Activity activity) {
        if (AppLogManager.isPopupActivity(activity)) {
          return;
        }
        ActivityTracker.getInstance().onActivityStopped(activity);
        GlideImageLoader2.getInstance().release(activity);
      }

      @Override
      public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if (AppLogManager.isPopupActivity(activity)) {
          return;
        }
        new ActivityResumeTask(activity).schedule();
        ActivityTracker.getInstance().onActivityStarted(activity);
      }
    });
    }
  }

    private void reportPageStay(long activityStartTime, String page) {
        // Example: a screen resumed at 4000 ms and paused at 6500 ms reports 2.5 seconds; a start
        // time of 0 or less reports nothing.
        if (activityStartTime <= 0) {
            return;
        }
        PageStayEvent pageStayEvent = new PageStayEvent();
        pageStayEvent.mPage = page;
        pageStayEvent.mStayTime = (SystemClock.elapsedRealtime() - activityStartTime) / 1000.;
        EventReporter.reportEvent(pageStayEvent);
    }

    @Override
    public void handleMsg(Message msg) {
        // Only HANDLE_APP_EXIT is handled, with msg.obj as the page name; other codes are ignored.
        switch (msg.what) {
            case HANDLE_APP_EXIT:
                reportAppExit((String)msg.obj);
                break;
            default:
                break;
        }
    }
}
