/*
 * Base activity for the feature's screens: it applies the app locale, an optional status-bar setup
 * and slide transitions, and keeps a static stack of live instances for getTopActivity. A static
 * count of started instances, shared by every subclass, marks the app as foreground or background.
 * At those two points it starts or stops the CommonParams timers and sets a flag so the next
 * onResume calls onResumeRefresh. Any startActivity call made within 300 ms of onCreate is
 * deferred through delayHandler until that window has passed. Outside standalone mode, pressing
 * back on the task root relaunches the host package's launch intent.
 */
package com.alvabex.feature.fantasy.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.bytedance.common.utility.Logger;
import com.alvabex.feature.fantasy.R;
import com.alvabex.feature.fantasy.base.locale.LocaleProvider;
import com.alvabex.feature.fantasy.depend.AppInfoProvider;
import com.alvabex.feature.fantasy.depend.DependManager;
import com.alvabex.feature.fantasy.feature.FantasyController;
import com.alvabex.feature.fantasy.utils.ActivityMessenger;
import com.alvabex.feature.fantasy.utils.CommonParams;
import com.alvabex.feature.fantasy.utils.StatusBarHelper;
import com.ss.android.common.util.ShortcutHelper;

import java.util.LinkedList;

public abstract class AbsFantasyActivity extends AppCompatActivity {

    /**
     * Live instances in creation order: each is appended in onCreate and removed in onDestroy, so
     * the last element is the newest one not yet destroyed.
     */
    static final LinkedList<Activity> activityStack = new LinkedList<Activity>();

    /**
     * Enter animations are applied in onCreate and exit animations in finish; keepAnim is the
     * animation for the other side of each transition.
     */
    private static int leftEnterAnim = R.anim.fantasy_activity_slide_left_enter;
    private static int leftExitAnim = R.anim.fantasy_activity_slide_left_exit;
    private static int upEnterAnim = R.anim.fantasy_activity_slide_up_enter;
    private static int upExitAnim = R.anim.fantasy_activity_slide_up_exit;
    private static int keepAnim = R.anim.fantasy_transition_keep;

    protected boolean useStatusBar = true;

    /**
     * True only between onResume and onPause or onStop; stateListener uses it to decide whether to
     * show a message.
     */
    private boolean resumed = false;

    /**
     * Wall-clock time of onCreate, used by startActivity to measure the 300 ms launch window.
     */
    private long createdTime;
    /**
     * Set in onStop when the whole app has gone to the background; onResume consumes it once.
     */
    private boolean needsResumeRefresh;
    /**
     * Static count of instances between onStart and onStop, shared by all subclasses; zero means
     * no screen of the feature is visible.
     */
    private static int startedCount = 0;

    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    // 1024 selects the slide-left transitions, any other value the slide-up ones
    private int transitionStyle = 1024;

    /**
     * onCreate reads this for the enter animation, so it must be set before super.onCreate for
     * that to change; finish reads the value current at that time.
     */
    public void setTransitionStyle(int transitionStyle) {
        this.transitionStyle = transitionStyle;
    }

    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(LocaleProvider.attachLocale(context));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A subclass has to set useStatusBar before calling super.onCreate for the setting to take
        // effect.
        if (useStatusBar) {
            StatusBarHelper.setup(this);
        }

        // With the default 1024 the new screen slides in from the left while the screen below
        // holds; any other value uses the slide-up pair.
        int inAnim = transitionStyle == 1024 ? leftEnterAnim : upEnterAnim;
        overridePendingTransition(inAnim, keepAnim);

        createdTime = System.currentTimeMillis();

        // Registered only when not overseas; onDestroy removes it under the same condition, so the
        // two stay paired.
        if(!DependManager.isOverseas()){
            // 接受消息
            ActivityMessenger.getInstance(this).addListener(stateListener);
        }

        synchronized (this) {
            // Removing before adding keeps a single entry per activity, placed at the end.
            activityStack.remove(this);
            activityStack.add(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        resumed = true;
        AppInfoProvider appInfoProvider = DependManager.getAppInfoProvider();
        if (appInfoProvider != null) {
            appInfoProvider.onActivityResumed(this);
        }

        // The flag is cleared before the hook runs, so onResumeRefresh runs once per return from
        // the background.
        if (needsResumeRefresh) {
            needsResumeRefresh = !needsResumeRefresh;
            onResumeRefresh();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        resumed = false;
        AppInfoProvider appInfoProvider = DependManager.getAppInfoProvider();
        if (appInfoProvider != null) {
            appInfoProvider.onActivityPaused(this);
        }
    }

    /**
     * Bound to the looper of the thread that builds the activity. Message 1024 carries a deferred
     * Intent and is launched through super.startActivity, which skips the delay check in the
     * override. It returns true only for 1024.
     */
    private Handler delayHandler = new Handler(msg -> {
        Logger.d("AbsFantasyActivity", "Get Message: " + msg.what);
        boolean handled = false;
        switch (msg.what) {
            case 1024:
                Object obj = msg.obj;
                if (obj instanceof Intent) {
                    Intent intent = (Intent)obj;
                    Logger.d("AbsFantasyActivity", "Start Activity Really: " + (intent.getComponent() == null ? "" : intent.getComponent().getShortClassName()));
                    AbsFantasyActivity.super.startActivity(intent);
                }
                handled = true;
                break;
        }
        return handled;
    });

    @Override
    public void startActivity(Intent intent) {
        long nowTime = System.currentTimeMillis();
        // Example: created at 1000 ms and called at 1120 ms gives 120 ms elapsed, so the launch is
        // posted with a 180 ms delay and runs near 1300 ms.
        if (nowTime - createdTime < 300) {
            Message msg = new Message();
            msg.what = 1024;
            msg.obj = intent;
            long delay = 300 - (nowTime - createdTime);
            Logger.d("AbsFantasyActivity", "Start Activity Delay: " + delay + ", " + (intent.getComponent() == null ? "" : intent
                    .getComponent().getShortClassName()));
            delayHandler.sendMessageDelayed(msg, delay);
        } else {
            super.startActivity(intent);
        }
    }

    @Override
    public void onBackPressed() {
        // Once finishing, back presses are ignored, so onLeave runs once.
        if (!isFinishing()) {
            onLeave();
            if (FantasyController.getInstance().isStandaloneMode()) {
                super.onBackPressed();
            } else {
                Intent mainIntent = null;
                try {
                    // The launch intent is fetched before super.onBackPressed finishes this root
                    // activity; it is then started so the app's launcher screen is shown next.
                    if (isTaskRoot()) {
                        mainIntent = ShortcutHelper.getLaunchIntent(this, getPackageName());
                    }
                    super.onBackPressed();
                    if (mainIntent != null) {
                        // This goes through the override above, so it may also be deferred.
                        startActivity(mainIntent);
                    }
                } catch (IllegalStateException e) {
                    // If the default back handling throws IllegalStateException, the activity is
                    // simply finished, with no relaunch.
                    finish();
                }
            }
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // Any exception from the launch goes to Logger.throwException instead of reaching the
        // caller.
        try {
            super.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            Logger.throwException(e);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish, so the exit animation replaces the one for this finish; in
        // standalone mode the default is kept.
        if (!FantasyController.getInstance().isStandaloneMode()) {
            int outAnim = transitionStyle == 1024 ? leftExitAnim : upExitAnim;
            overridePendingTransition(keepAnim, outAnim);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The first start, going from 0 to 1, marks the foreground. The stay timer runs only while
        // live is on, the watch timer only when the live status is also non-zero, and
        // onAppForeground is always called.
        if (startedCount == 0) {
            if (FantasyController.getInstance().isLiveOn()) {
                CommonParams.startStayTimer();

                if (FantasyController.getInstance().getLiveStatus() != 0) {
                    CommonParams.startWatchTimer();
                }
            }

            CommonParams.onAppForeground();
        }

        startedCount++;
    }

    @Override
    protected void onStop() {
        super.onStop();
        resumed = false;
        startedCount--;
        // Mirrors onStart: only the last stop, going from 1 to 0, stops the timers and reports the
        // background.
        if (startedCount == 0) {
            if (FantasyController.getInstance().isLiveOn()) {
                CommonParams.stopStayTimer();
                CommonParams.stopWatchTimer();
            }

            CommonParams.onAppBackground();
        }

        // True only if this stop brought the count to zero.
        needsResumeRefresh = isBackground();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The hook runs only when destruction comes from finishing, not from recreation.
        if (isFinishing()) {
            onGuideFinished();
        }

        if(!DependManager.isOverseas()){
            // 注销消息
            ActivityMessenger.getInstance(this).removeListener(stateListener);
        }
        synchronized (this) {
            activityStack.remove(this);
        }
    }

    /**
     * Locks on the class; returns null when no instance is alive.
     */
    public static synchronized Activity getTopActivity() {
        return activityStack.isEmpty() ? null : activityStack.getLast();
    }

    public boolean isActivityResumed() {
        return resumed;
    }

    /** The screen is in front of the player (resumed). */
    public boolean isInForeground() {
        return isActivityResumed();
    }

    /** The player leaves this screen with the back key. */
    protected void onLeave() {
    }

    /** This screen's part of the game is over: it is finishing and goes away. */
    protected void onGuideFinished() {
    }

    public static boolean isBackground() {
        return startedCount == 0;
    }

    /**
     * Messages that arrive while this screen is not resumed are dropped.
     */
    private ActivityMessenger.ActivityMessageListener stateListener = new ActivityMessenger.ActivityMessageListener() {
        @Override
        public void onMessage(String message) {
            if (isActivityResumed()) {
                showMessage(message);
            }
        }
    };

    protected void showMessage(String message) {
        ActivityMessenger.show(this, message);
    }

    /**
     * Overridable hook with an empty default, called from onResume after the app returns from the
     * background.
     */
    protected void onResumeRefresh() {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The configuration passes through LocaleProvider first, so the app locale stays applied
        // after changes.
        super.onConfigurationChanged(LocaleProvider.updateConfiguration(newConfig));
    }

}
