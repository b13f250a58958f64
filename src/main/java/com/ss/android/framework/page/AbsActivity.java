/*
 * Base activity that feeds its lifecycle into app logging, registered page listeners and shared
 * event parameters. onCreate builds the EventParams helper from the intent extras and saved state,
 * registers a local exit-app receiver and plays the enter animation. onSaveInstanceState writes
 * those parameters back, and the start methods copy them into outgoing intents so the next screen
 * inherits them. Each lifecycle callback forwards to the PageLifecycleListeners added through
 * addLifecycleCallback, and onDestroy clears them after their last call. onCreate and finish both
 * read transitionMode to pick matching enter and exit animations.
 */
package com.ss.android.framework.page;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.appcompat.app.AppCompatActivity;
import android.view.KeyEvent;

import com.ss.android.article.pagenewark.R;
import com.ss.android.common.context.PrefsContextWrapper;
import com.ss.android.framework.applog.AppLogManager;
import com.ss.android.framework.config.AppStateUtils;
import com.ss.android.framework.timing.SplashTimingTracker;
import com.ss.android.framework.permission.PermissionManager;
import com.ss.android.framework.statistic.CrashReporter;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.framework.statistic.event.StatEventParams.ActivityOnStartCrashTrackerEvent;
import com.ss.android.framework.statistic.context.EventParams;
import com.ss.android.utils.app.DialogUtils;
import com.ss.android.uilib.base.page.LifecycleCallbackRegistry;
import com.ss.android.uilib.base.page.PageLifecycleListener;
import com.ss.android.utils.kit.collection.ListenerList;

import java.util.List;

public abstract class AbsActivity extends AppCompatActivity
        implements LifecycleCallbackRegistry {

    /**
     * These are public and non-final, so other code can swap the animations that both transition
     * helpers use for every later transition.
     */
    public static int slideInLeftAnim = R.anim.slide_in_left;
    public static int slideOutRightAnim = R.anim.slide_out_right;
    public static int slideInRightAnim = R.anim.slide_in_right;
    public static int slideOutLeftAnim = R.anim.slide_out_left;
    public static int exitInNoneAnim = R.anim.none;
    public static int exitOutNoneAnim = R.anim.none;
    public static int enterNoneAnim = R.anim.none;
    public static int enterStayAnim = R.anim.none;
    public static int stayAnim = R.anim.stay;

    private final static String WORKAROUND_FOR_BUG_19917_KEY = "WORKAROUND_FOR_BUG_19917_KEY";

    protected EventParams eventParamHelper;
    /**
     * Set true in onResume and false in onPause and onStop; read through isResumedState.
     */
    protected boolean resumed = false;
    protected boolean destroyed = false;
    private BroadcastReceiver exitAppReceiver;
    /**
     * Recorded in onCreate and used only in the onStart crash report.
     */
    private boolean restoredFromState;

    private ListenerList<PageLifecycleListener> lifecycleListeners = new ListenerList<>();

    @Override
    public void addLifecycleCallback(PageLifecycleListener listener) {
        lifecycleListeners.add(listener);
    }

    @Override
    public void removeLifecycleCallback(PageLifecycleListener listener) {
        lifecycleListeners.remove(listener);
    }

    /**
     * 0 slides in from the right over a still previous screen, 1 plays no motion, and any other
     * value slides both screens. For the enter animation it counts only if set before onCreate
     * runs, since onCreate is where it is read.
     */
    protected int transitionMode = 0;

    protected boolean shouldTrackPage() {
        return true;
    }

    protected boolean canSwipeBack() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Built before super.onCreate and before the reboot check, so the helper exists even for a
        // launch that returns early below.
        eventParamHelper = new EventParams(getIntent().getExtras(), savedInstanceState, getClass());

        super.onCreate(savedInstanceState);
        // A launch flagged with the reboot extra skips all later setup: no receiver, no enter
        // transition and no listener onCreate calls.
        if (getIntent().getBooleanExtra(com.ss.android.uilib.base.page.AbsActivity.IS_REBOOT_KEY, false)) {
            return;
        }
        restoredFromState = savedInstanceState != null;
        SplashTimingTracker timeTracker = SplashTimingTracker.getInstance();
        // The splash start time is used once. The first activity created after it is set records
        // application_to_any_create and resets it to 0, so later activities skip this step.
        if (timeTracker.getStartTime() > 0) {
            timeTracker.recordDuration("application_to_any_create", timeTracker.getStartTime(), 2000);
            timeTracker.setStartTime(0);
        }
        // Any local broadcast of the exit_app action finishes this activity unless it is already
        // finishing.
        exitAppReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (!isFinishing()) {
                    finish();
                }
            }
        };
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(exitAppReceiver, new IntentFilter("com.ss.android.common.app.action.exit_app"));

        applyEnterTransition(this, transitionMode);

        if(!lifecycleListeners.isEmpty()){
            for(PageLifecycleListener listener : lifecycleListeners){
                if(listener != null) {
                    listener.onCreate();
                }
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The marker and the event parameters go into the same bundle that a recreated activity
        // passes to the EventParams constructor.
        if (outState != null) {
            outState.putBoolean(WORKAROUND_FOR_BUG_19917_KEY, true);
        }

        if (eventParamHelper != null) {
            eventParamHelper.writeToBundle(outState);
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        if (shouldTrackPage()) {
            AppLogManager.onResume(this);
        }
        PageLifecycleHooks.PageLifecycleListener lis = PageLifecycleHooks.getListener();
        if (null != lis) {
            lis.onActivityResumed(this);
        }

        if(!lifecycleListeners.isEmpty()){
            for(PageLifecycleListener listener : lifecycleListeners){
                if(listener != null) {
                    listener.onResume();
                }
            }
        }

        // Clears the launcher badge count while the app state is not ready or in a debug runtime;
        // any failure from the badge library is ignored.
        if (!AppStateUtils.isReady() || AppStateUtils.isDebugRuntime()) {
            try{
              me.leolin.shortcutbadger.ShortcutBadger.removeCount(this);
            } catch (Exception badge) {}
        }
    }

  @Override
  protected void onStart() {
    // Any Throwable from super.onStart or a listener is caught. The activity finishes, the error
    // goes to the crash reporter, and an event records whether state was restored, the activity
    // class and its fragment classes joined by semicolons, e.g. "AFragment;BFragment;".
    try {
      super.onStart();
      if(!lifecycleListeners.isEmpty()){
        for(PageLifecycleListener listener : lifecycleListeners){
          if(listener != null) {
            listener.onStart();
          }
        }
      }
    } catch (Throwable e) {
      finish();
      CrashReporter.logException(e);
      ActivityOnStartCrashTrackerEvent event = new ActivityOnStartCrashTrackerEvent();
      event.mSaveInstanceState = restoredFromState;
      event.mActivityName = this.getClass().getName();
      List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
      StringBuilder sb = new StringBuilder();
      if (fragmentList != null) {
        for (Fragment fragment : fragmentList) {
          sb.append(fragment.getClass().getName()).append(";");
        }
      }
      event.mFragmentName = sb.toString();
      EventReporter.reportEvent(event);
    }
  }

    @Override
    protected void onStop() {
        super.onStop();
        resumed = false;
        if (shouldTrackPage()) {
            AppLogManager.onStop(this);
        }
        if(!lifecycleListeners.isEmpty()){
            for(PageLifecycleListener listener : lifecycleListeners){
                if(listener != null) {
                    listener.onStop();
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
        if (shouldTrackPage()) {
            AppLogManager.onPause(this);
        }
        PageLifecycleHooks.PageLifecycleListener lis = PageLifecycleHooks.getListener();
        if (null != lis) {
            lis.onActivityPaused(this);
        }

        if(!lifecycleListeners.isEmpty()){
            for(PageLifecycleListener listener : lifecycleListeners){
                if(listener != null) {
                    listener.onPause();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(exitAppReceiver);
        super.onDestroy();
        destroyed = true;

        if(!lifecycleListeners.isEmpty()){
            for(PageLifecycleListener listener : lifecycleListeners){
                if(listener != null) {
                    listener.onDestroy();
                }
            }
            // Listeners are cleared after their onDestroy call, so none stays referenced after
            // destruction.
            lifecycleListeners.clear();
        }

        DialogUtils.dismissAll(this);
    }

    /**
     * With overrides false, an existing enter_from value is kept. Nothing happens before onCreate
     * has built the helper.
     */
    public void setEnterFrom(String enterFrom, boolean overrides) {
        if (eventParamHelper != null
                && (overrides || !eventParamHelper.hasParam("enter_from"))) {
            eventParamHelper.putParam("enter_from", enterFrom);
        }
    }

    /**
     * Merges the event parameters into the fragment's current arguments; a null fragment returns
     * null.
     */
    public Fragment attachEventParamsToFragment(BaseFragment fragment) {
        if (fragment == null) {
            return null;
        }

        if (eventParamHelper != null) {
            fragment.setArguments(eventParamHelper.attachToBundle(fragment.getArguments()));
        }

        return fragment;
    }

    /**
     * A null intent is replaced by a new one, so the result is never null.
     */
    public Intent attachEventParamsToIntent(Intent intent) {
        if (intent == null) {
            intent = new Intent();
        }

        if (eventParamHelper != null) {
            intent.putExtras(eventParamHelper.attachToBundle(null));
        }

        return intent;
    }

    @Override
    public void finish() {
        // The exit animation is set right after super.finish, which is where a pending transition
        // override applies to this closing activity.
        super.finish();
        applyExitTransition(this, transitionMode);
    }

    public boolean isResumedState() {
        return resumed;
    }

    public boolean isActive() {
        return !this.destroyed;
    }

    public boolean hasBeenDestroyed() {
        return destroyed;
    }

    /**
     * Mode 0 enters from the right while the old screen stays, mode 1 uses the none animations,
     * and other values slide in from the right and out to the left. AbsActivity instances route
     * through doOverridePendingTransition.
     */
    public static void applyEnterTransition(Activity activity, int transitionMode) {
        if (activity != null) {
            int enterAnim;
            int exitAnim;
            switch (transitionMode) {
                case 0:
                    enterAnim = slideInRightAnim;
                    exitAnim = stayAnim;
                    break;
                case 1:
                    enterAnim = enterNoneAnim;
                    exitAnim = enterStayAnim;
                    break;
                default:
                    enterAnim = slideInRightAnim;
                    exitAnim = slideOutLeftAnim;
                    break;
            }
            if (activity instanceof AbsActivity) {
                ((AbsActivity) activity).doOverridePendingTransition(enterAnim, exitAnim);
            } else {
                activity.overridePendingTransition(enterAnim, exitAnim);
            }
        }
    }

    /**
     * Mode 0 keeps the revealed screen still while this one slides out to the right, mode 1 uses
     * the none animations, and other values slide the revealed screen in from the left.
     */
    public static void applyExitTransition(Activity activity, int transitionMode) {
        if (activity != null) {
            int enterAnim;
            int exitAnim;
            switch (transitionMode) {
                case 0:
                    enterAnim = exitInNoneAnim;
                    exitAnim = slideOutRightAnim;
                    break;
                case 1:
                    enterAnim = exitInNoneAnim;
                    exitAnim = exitOutNoneAnim;
                    break;
                default:
                    enterAnim = slideInLeftAnim;
                    exitAnim = slideOutRightAnim;
                    break;
            }
            if (activity instanceof AbsActivity) {
                ((AbsActivity) activity).doOverridePendingTransition(enterAnim, exitAnim);
            } else {
                activity.overridePendingTransition(enterAnim, exitAnim);
            }
        }
    }

    public void doOverridePendingTransition(int inAnim, int outAnim) {
        super.overridePendingTransition(inAnim, outAnim);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Consumes every menu key event, both down and up, so the hardware key never reaches the
        // default handling.
        if (KeyEvent.KEYCODE_MENU == event.getKeyCode()) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    public Fragment getHomeFragment() {
        return null;
    }

    private Context baseContextWrapper;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Once this wrapper is attached, preferences requested from this activity go through it;
        // before that, getSharedPreferences falls back to the default context.
        baseContextWrapper = new PrefsContextWrapper(newBase);
        super.attachBaseContext(newBase);
    }

    @Override
    public SharedPreferences getSharedPreferences(String name, int mode) {
        return baseContextWrapper != null ? baseContextWrapper.getSharedPreferences(name, mode) :
                super.getSharedPreferences(name, mode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // After the default handling, results are also forwarded to the shared PermissionManager.
        PermissionManager.getInstance().onRequestPermissionsResult(this, permissions, grantResults);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        // Copies this activity's event parameters into the intent, merged with its existing
        // extras, unless the intent carries the reboot flag or already holds parameters.
        if (!intent.getBooleanExtra(com.ss.android.uilib.base.page.AbsActivity.IS_REBOOT_KEY, false) && !EventParams.hasParamsInIntent(intent)) {
            intent.putExtras(eventParamHelper.attachToBundle(intent.getExtras()));
        }
        super.startActivityForResult(intent, requestCode, options);
    }

    @Override
    public void startActivityFromFragment(Fragment fragment, Intent intent, int requestCode, Bundle options) {
        // A BaseFragment passes its own event parameters instead of the activity's, again only
        // when the intent has none yet.
        if (BaseFragment.class.isInstance(fragment) && !EventParams.hasParamsInIntent(intent)) {
            intent.putExtras(((BaseFragment) fragment).getEventParamHelper().attachToBundle(intent.getExtras()));
        }
        super.startActivityFromFragment(fragment, intent, requestCode, options);
    }

    public EventParams getEventParamHelper() {
        return eventParamHelper;
    }
}
