/*
 * Hosts a user profile screen: it reads a user id and all launch extras from the intent, puts a
 * ProfilePage fragment into its layout and keeps that fragment as the NativeProfileController.
 * Every touch first goes through dispatchTouchEvent. There a GestureDetector hands flings to the
 * controller with the vertical velocity negated, and mostly vertical moves are forwarded as scroll
 * deltas, before normal dispatch continues. The controller also answers whether a touch point is
 * in the header, which turns slide-back off for that gesture, and it gets the first chance at back
 * presses. When the activity finishes as the root of its task, it starts a launch intent for a
 * fixed package name.
 */
package com.ss.android.application.app.nativeprofile;

import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.alvabex.buzzvideo.R;
import com.ss.android.application.article.detail.SourceParamProvider;
import com.ss.android.application.article.feed.ArticleListFragment;
import com.ss.android.application.article.video.VideoPlayer;
import com.ss.android.framework.IntentHelper;
import com.ss.android.framework.page.FragmentTraversal;
import com.ss.android.framework.page.slideback.AbsSlideBackActivity;
import com.ss.android.framework.statistic.CrashReporter;
import com.ss.android.framework.statistic.StatisticFlags;
import com.ss.android.framework.statistic.event.AppLogEvent;
import com.ss.android.uilib.base.page.AbsFragment;
import com.ss.android.uilib.util.StatusBarUtils;

import java.util.ArrayList;
import java.util.List;

public class NativeProfileActivity extends AbsSlideBackActivity
        implements View.OnClickListener, SourceParamProvider {
    private static String TAG = "NativeProfileActivity";

    /**
     * Read from the user_id extra; stays 0 when there is no intent, no extras or no such key.
     */
    private long userId = 0;

    /**
     * The ProfilePage fragment cast to this interface at the end of onCreate; it is null before
     * then, so every use checks for null.
     */
    private NativeProfileController controller;

    private GestureDetector gestureDetector;

    /**
     * Negates velocityY before passing it on, so an upward fling with velocity -1200 arrives as
     * 1200. It returns true only when a controller exists to take the fling.
     */
    private final GestureDetector.OnGestureListener gestureListener =
            new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onFling(
                        MotionEvent e1,
                        MotionEvent e2,
                        float velocityX,
                        final float velocityY) {
                    if (null != controller) {
                        controller.onFling((int) -velocityY, e2);
                        return true;
                    }
                    return false;
                }
            };

    private View contentView;
    /**
     * Position of the previous DOWN or MOVE event, used to compute the offset of each move; both
     * are overwritten on every DOWN and every MOVE.
     */
    private float lastTouchX = 0;
    private float lastTouchY = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The status bar colour depends on the tracing flag: plain white when tracing is off,
        // otherwise a colour resource set through the base class helper.
        if (!StatisticFlags.isTracingEnabled()) {
            StatusBarUtils.setStatusBarColor(
                    this, ContextCompat.getColor(this, R.color.white));
        } else {
            statusBarHelper.setStatusBarColorRes(R.color.status_bar_color_s1);
        }

        Intent intent = getIntent();
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                userId = extras.getLong("user_id", 0l);
            }

            // The extras are also handed to the base class's eventParamHelper.
            eventParamHelper.putAll(extras);
        }

        contentView = findViewById(R.id.native_profile_layout);

        gestureDetector = new GestureDetector(this, gestureListener);

        Fragment fragment = new ProfilePage();

        // The fragment gets the same extras, including user_id, as its arguments.
        fragment.setArguments(intent != null ? intent.getExtras() : null);
        // commitAllowingStateLoss lets the transaction run even after state has been saved,
        // accepting that it may be lost on restore.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.native_profile_layout, fragment)
                .commitAllowingStateLoss();

        // The cast requires ProfilePage to implement NativeProfileController; otherwise it throws
        // ClassCastException here.
        controller = (NativeProfileController) fragment;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (null != gestureDetector) {
            // The detector sees every event before the checks below, so onFling can fire for the
            // same gesture whose moves were forwarded as scrolls.
            gestureDetector.onTouchEvent(ev);
        }

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                {
                    lastTouchX = ev.getX();
                    lastTouchY = ev.getY();

                    // A gesture that begins inside the header does not slide the screen back;
                    // this is decided once, on the first touch, for the whole gesture.
                    if (isTouchInHeader(ev.getX(), ev.getY())) {
                        setSlideable(false);
                    } else {
                        setSlideable(true);
                    }
                    break;
                }

            case MotionEvent.ACTION_MOVE:
                {
                    // mostly vertical movement is forwarded as a scroll
                    boolean isScrolling = false;
                    float offsetX = Math.abs(ev.getX() - lastTouchX);
                    float offsetY = Math.abs(ev.getY() - lastTouchY);

                    // A move counts as a scroll when it is more vertical than horizontal. A zero
                    // dx always counts, which also avoids dividing by zero; otherwise dy/dx must
                    // exceed 1. For example dx 4, dy 10 gives 2.5 and scrolls, while dx 10, dy 4
                    // gives 0.4 and does not.
                    if (offsetX == 0) {
                        isScrolling = true;
                    } else {
                        float rate = offsetY / offsetX;
                        if (rate > 1.0d) {
                            isScrolling = true;
                        }
                    }

                    if (null != controller && isScrolling) {
                        // Previous minus current, so an upward finger move is positive: last 500,
                        // now 460 gives 40.
                        float deltaY = lastTouchY - ev.getY();
                        controller.onScroll(deltaY, ev);
                    }

                    // Updated on every move, scrolling or not, so each delta covers only the step
                    // since the previous event.
                    lastTouchX = ev.getX();
                    lastTouchY = ev.getY();
                    break;
                }
        }
        // The event always goes on to normal dispatch; neither the detector nor the controller
        // stops it.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Hit-tests the header through the controller, using the view-local getX/getY values. With no
     * controller nothing counts as header, so slide-back stays on.
     */
    public boolean isTouchInHeader(float x, float y) {
        if (null != controller) {
            return controller.isTouchInside(x, y);
        }

        return false;
    }

    @Override
    protected void onDestroy() {
        // Exceptions from the base class teardown are reported and swallowed, so they do not crash
        // the app.
        try {
            super.onDestroy();
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Only when this screen is finishing and is the last activity in its task does it start
        // the launch intent for the fixed package.
        if (isFinishing() && isTaskRoot()) {
            startActivity(
                    IntentHelper.getLaunchIntent(this, "com.ss.android.article.topbuzzvideo.india"));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The controller may consume the press first. Otherwise one fragment back stack entry is
        // popped, and only an empty stack lets the activity finish.
        if (null != controller && controller.onBackPressed()) {
            return;
        }

        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            Intent maintab = null;
            // isTaskRoot is read before super.onBackPressed starts finishing the activity, and the
            // intent is started only after that call.
            if (isTaskRoot()) {
                maintab =
                        IntentHelper.getLaunchIntent(
                                this, "com.ss.android.article.topbuzzvideo.india");
            }

            super.onBackPressed();
            if (maintab != null) {
                startActivity(maintab);
            }
        }
    }

    public NativeProfileController getController() {
        return controller;
    }

    public void onHeaderScroll(float alpha) {}

    /**
     * Collects the video players of the profile page that are playing: it flattens the page's
     * child fragments, takes the current video holder of each ArticleListFragment and drops null
     * or paused players and those not owned by this activity. With no controller, no page or no
     * child fragments it returns a new empty list.
     */
    protected List<VideoPlayer> getActiveVideoPlayers() {
        AbsFragment profileFragment =
                controller == null ? null : controller.getPage();
        if (profileFragment == null) {
            return new ArrayList<>();
        }

        List<Fragment> articleFragments =
                FragmentTraversal.flattenChildFragments(profileFragment);
        if (com.bytedance.common.utility.collection.CollectionUtils.isEmpty(articleFragments)) {
            return new ArrayList<>();
        }

        List<VideoPlayer> results = new ArrayList<>();
        for (Fragment fragment : articleFragments) {
            if (fragment instanceof ArticleListFragment) {
                VideoPlayer videoPlayer =
                        ((ArticleListFragment) fragment).getCurrentVideoHolder();
                if (videoPlayer == null
                        || videoPlayer.isPaused()
                        || !videoPlayer.isOwnedBy(this)) {
                    continue;
                }

                results.add(videoPlayer);
            }
        }

        return results;
    }

    @Override
    public AppLogEvent getStatParam(boolean z) {
        return null;
    }

    @Override
    public AppLogEvent getSourceParam() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.native_profile_activity;
    }

    @Override
    public void onClick(View view) {}
}
