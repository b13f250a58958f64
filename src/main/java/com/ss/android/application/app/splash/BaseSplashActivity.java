/*
 * Entry activity that shows a splash ad when one is available and otherwise forwards to the main
 * screen built by a subclass. onCreate first makes sure the launch intent carries the reset-task
 * flag, and relaunches itself if it does not. It then records startup timing, waits briefly for ad
 * setup, and either attaches the ad view or calls launchMain at once. Ad clicks, a handler message
 * with what 101 (by default), and onPostCreate for quick launches all end in launchMain, whose
 * launched flag lets only the first call start the main activity. onDestroy clears running, so
 * later messages and launches do nothing.
 */
package com.ss.android.application.app.splash;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import com.ss.android.ad.splash.SplashAdInfo;
import com.ss.android.ad.splash.SplashAdActionListener;
import com.ss.android.ad.splash.SplashAdNative;
import com.ss.android.application.app.core.AppConfig;
import com.ss.android.application.app.core.init.SplashAdInitializer;
import com.ss.android.application.app.mine.ActivityInitHelper;
import com.ss.android.application.app.mine.tpoints.manager.TPointsManager;
import com.ss.android.application.article.feed.ArticleQueryThread;
import com.ss.android.framework.handler.MessageHandler;
import com.ss.android.framework.monitor.SplashTimingTracker;
import com.ss.android.media.R;
import com.ss.android.utils.kit.Logger;

public abstract class BaseSplashActivity extends Activity implements MessageHandler.EventHandler {
    protected final String logTag = BaseSplashActivity.class.getSimpleName();
    /**
     * Cleared only in onDestroy; handleMsg and launchMain check it so nothing is started after the
     * activity is destroyed. It is volatile so a write is seen by reads on any thread.
     */
    protected volatile boolean running = true;
    protected boolean pendingLaunch = true;
    /**
     * Set by the first launchMain call even when running is false, so the main activity is started
     * at most once per instance.
     */
    protected boolean launched = false;
    protected boolean registered = false;
    protected boolean splashReady = true;
    protected boolean initDone = false;
    protected boolean extrasHandled = false;

    private long startTimeMillis;

    public boolean isSplashReady() {
        return splashReady;
    }

    @Override
    public void handleMsg(Message msg) {
        // Messages that arrive after onDestroy are dropped; what 101 routes to startMainFlow,
        // which subclasses may override.
        if (running) {
            switch (msg.what) {
                case 101:
                    startMainFlow();
            }
        }
    }

    protected boolean isQuickLaunch() {
        // getLaunchIntent(true) returns null when the extras are absent or unreadable, so such
        // launches count as not quick.
        Intent intent = getLaunchIntent(true);
        return intent != null && intent.getBooleanExtra("quick_launch", false);
    }

    /**
     * Wraps this activity as the event handler so that messages posted here reach handleMsg;
     * onDestroy removes any pending what 101 messages.
     */
    protected final Handler handler = new MessageHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityInitHelper.apply(this);
        super.onCreate(savedInstanceState);
        ArticleQueryThread.prefetchArticles(this);
        Intent intent;
        TPointsManager.getInstance().init();
        intent = getIntent();

        int flag = 0;
        if (intent != null) {
            // Masks out every flag except reset-task-if-needed, so flag is nonzero only when that
            // flag is set.
            flag = intent.getFlags() & Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED;
        }
        // The relaunched intent passes this check, so the restart happens only once; returning
        // here skips timing and ad setup for the finishing instance. A null intent goes straight
        // on.
        if (intent != null && flag == 0) {
            // Relaunch with the reset-task flag and finish this instance.
            intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setPackage(null);
            finish();
            startActivity(intent);
            return;
        }

        startTimeMillis = System.currentTimeMillis();

        SplashTimingTracker tracker = SplashTimingTracker.getInstance();
        tracker.setSplashCreateTime(System.currentTimeMillis());
        tracker.setSplashStartTime(System.currentTimeMillis());
        // An app start recorded more than 2000 ms ago is treated as stale. For example, a start at
        // 1000 and now 3500 gives 2500, so the app start, app create and main start times are
        // zeroed.
        if (System.currentTimeMillis() - tracker.getAppStartTime() > 2000) {
            tracker.setAppStartTime(0);
            tracker.setAppCreateTime(0);
            tracker.setMainStartTime(0);
        }

        if (!isQuickLaunch()) {
            boolean showAd = false;
            //show splash screen now
            if (SplashAdInitializer.splashAdInitialized) {
                showAd = showSplashAd();
            } else {
                // If the ad SDK is not set up yet, the thread waits at most 300 ms on the shared
                // lock and then tries the ad anyway; any exception leaves showAd false, so the
                // main screen is opened below.
                try {
                    if (!SplashAdInitializer.splashAdInitialized) {
                        // wait briefly for the app to become ready
                        synchronized (SplashAdInitializer.splashAdLock) {
                            SplashAdInitializer.splashAdLock.wait(300);
                        }
                    }

                    showAd = showSplashAd();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            pendingLaunch = true;
            launched = false;
            setSplashReady();
            initDone = true;
            processExtrasOnce();
            if (!showAd) {
                launchMain();
            }
        } else {
            // Quick launch skips the ad and the extras handling entirely.
            launchMain();
        }

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // launchMain already ran in onCreate for quick launches, so the launched flag stops this
        // repeat call.
        if (isQuickLaunch()) {
            launchMain();
        } else {
            com.ss.android.framework.page.PageTracer.trace("Splash.onPostCreate");
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        if (pendingLaunch) {
            if (!launched) {
                pendingLaunch = false;
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Passes the start time recorded in onCreate together with the key splash_create_to_stop.
        com.ss.android.framework.monitor.SplashTimingTracker.getInstance().reportDuration("splash_create_to_stop", startTimeMillis, (float) (1.0f * 10000f));
    }

    private void setSplashReady() {
        splashReady = true;
    }

    protected void startMainFlow() {
        launchMain();
    }

    /**
     * Returns true only when the ad SDK supplies a view and that view is added to the fragment
     * container. The listener is set first so that clicks on that view reach it.
     */
    private boolean showSplashAd() {
        SplashAdNative splashAdNative = SplashAdManagerHolder.getSplashAdManager(getApplicationContext()).getSplashAdNative();
        splashAdNative.setActionListener(new SplashAdActionListener() {
            @Override
            public void onAdClickWithInfo(View view, SplashAdInfo info) {
                // When the holder handles the click, the splash finishes without opening the main
                // screen; an unhandled click falls back to launchMain.
                if (SplashAdManagerHolder.handleAdClick(BaseSplashActivity.this, info)) {
                    BaseSplashActivity.this.finish();
                } else {
                    BaseSplashActivity.this.launchMain();
                }
            }

            @Override
            public void onAdClick(View view) {
                BaseSplashActivity.this.launchMain();
            }
        });
        ViewGroup adView = splashAdNative.getSplashAdView(BaseSplashActivity.this);

        if (adView != null) {
            // Inflates the splash layout only when the container is missing, so content that is
            // already set is kept.
            if (findViewById(R.id.fragment_container) == null) {
                setContentView(com.ss.android.article.pagenewark.R.layout.splash_activity);
            }
            ViewGroup splashAdContainer = (ViewGroup) findViewById(R.id.fragment_container);
            splashAdContainer.addView(adView);
            Logger.debug(logTag, "show splash ad");
            return true;
        }
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (registered) {
            registered = false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * Sets launched before checking running, so a call after onDestroy also blocks every later
     * launch. finish is skipped when the activity is already finishing.
     */
    public void launchMain() {
        if (!launched) {

            launched = true;
            if (running) {
                if (registered) {
                    registered = false;
                }
                Intent intent = createMainIntent();
                startActivity(intent);
                if (!isFinishing()) {
                    finish();
                }
            }
        }
    }

    protected abstract Intent createTargetIntent();

    /**
     * Starts from the subclass intent and adds each extra only when it is set: view_update when
     * the launch intent asked for it, the SSO value only when positive, and the contacts prompt
     * only when true. A null target intent is returned as is.
     */
    protected final Intent createMainIntent() {
        Intent intent = createTargetIntent();
        if (intent != null) {
            if (viewUpdate) {
                intent.putExtra("view_update", true);
            }
            if (ssoAuthValue > 0) {
                intent.putExtra("sso_auth_ext_value", ssoAuthValue);
            }
            if (promptUploadContacts) {
                intent.putExtra("prompt_upload_contacts", true);
            }
        }
        return intent;
    }

    /**
     * Guarded by extrasHandled, so the launch intent is read only once per instance.
     */
    protected void processExtrasOnce() {
        if (!extrasHandled) {
            readViewUpdateFlag();
            extrasHandled = true;
        }
    }

    protected void readViewUpdateFlag() {
        Intent intent = getLaunchIntent(true);
        if (intent == null) return;
        // Only ever turns viewUpdate on; a missing or false extra leaves the current value.
        boolean bValue = intent.getBooleanExtra("view_update", false);
        if (bValue) viewUpdate = true;
    }

    private boolean viewUpdate = false;
    private int ssoAuthValue = 0;
    private boolean promptUploadContacts = false;

    /**
     * The body is empty and does not call super, so the back key does not close the splash.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onDestroy() {
        // Drops queued what 101 messages and clears running before teardown, so handleMsg and
        // launchMain become no-ops.
        handler.removeMessages(101);
        running = false;
        super.onDestroy();
    }


    // Returns null when the intent extras cannot be read.
    private Intent getLaunchIntent(boolean checkParcel) {
        // Reading any key makes the bundle unparcel its extras. A failure there, or a null extras
        // bundle, is caught and turned into null. With checkParcel false the intent is returned
        // unchecked.
        if (checkParcel) {
            Intent intent = getIntent();
            try {
                intent.getExtras().getString("Check BadParcelableException");
            } catch (Exception e) {
                return null;
            }
        }

        return getIntent();
    }

}
