/*
 * Shows a full-screen overlay banner with an animated arrow over whatever app is in front, and
 * takes it down again. showPrompt builds the window manager, view, layout params and a
 * TopActivityMonitor once, then starts monitoring. The monitor's foreground reports post show
 * (what 1) and dismiss (what 2) messages to a main-thread Handler. The handler keeps the attach
 * state and the last dismiss time, which stop a show from running twice or after a later dismiss.
 * Monitoring stops after getDismissDelay or when a shown prompt is dismissed, and that dismiss
 * also sends an impression event. Protected hooks let subclasses change the view, window params,
 * reporting, delay and auto-dismiss.
 */
package com.ss.android.application.app.alert.rate;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.common.utility.Logger;
import com.alvabex.buzzvideo.R;
import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.application.app.event.AppEvents;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.network.task.BackgroundTask;
import com.ss.android.uilib.base.SSImageView;
import com.ss.android.uilib.util.ViewUtils;

public class RatePromptController {

    private static final String TAG = "a";

    /**
     * Impression event, filled in as the prompt is shown and ended and sent by reportImpression.
     */
    private final AppEvents.RateLayerShow statParams = new AppEvents.RateLayerShow();

    /**
     * Runs on the main looper, so all view and window calls below happen on the UI thread, even
     * though the monitor reports from other threads.
     */
    private Handler handler =
        new Handler(Looper.getMainLooper()) {

            // Values move in the order 0, 1, 2 and return to 0 only in the fade-out end action, so
            // a show is refused while the view is attached or still fading out.
            private int attachStatus; // 0 新建, 1 addView, 2 removeView
            // Time of the latest dismiss message. A show message carries the time it was posted,
            // so a show posted before a later dismiss is dropped. Example: posted at 1000 and
            // dismissed at 1500, the show runs at 3000 and the check 1000 > 1500 fails.
            private long lastTimestamp;

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1: // SHOW_PROMPT
                        {
                            Logger.debug(TAG, "SHOW_PROMPT");
                            long currentTimeStamp = System.currentTimeMillis();
                            // Messages without a Long in obj, including a null obj, use the
                            // current time.
                            if (Long.class.isInstance(msg.obj)) {
                                currentTimeStamp = (Long) msg.obj;
                            }
                            // All three checks must pass: nothing is attached, no dismiss has come
                            // since the show was posted, and the view has no parent.
                            if (attachStatus == 0
                                && currentTimeStamp > lastTimestamp
                                && promptView.getParent() == null) {
                                attachStatus = 1;
                                try {
                                    windowManager.addView(promptView, layoutParams);
                                } catch (Exception ignored) {
                                }
                                // interrupted starts as "0" for each show. A touch sets it to "1",
                                // and a layout wider than tall sets it to "2", before the dismiss;
                                // the value is sent when the prompt is dismissed.
                                statParams.interrupted = "0";
                                // The arrow animation starts only once the 300ms fade-in has
                                // finished.
                                promptView.fadeIn(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            promptView.startAnimation();
                                        }
                                    });
                                // Any touch delivered to the view dismisses it, and returning
                                // false leaves the event unconsumed.
                                promptView.setOnTouchListener(
                                    new View.OnTouchListener() {
                                        @Override
                                        public boolean onTouch(View v, MotionEvent event) {
                                            statParams.interrupted = "1";
                                            sendMessage(obtainMessage(2));
                                            return false;
                                        }
                                    });
                                // With the default hook, the prompt closes itself 4000ms after it
                                // was shown.
                                if (shouldAutoDismiss()) {
                                    sendMessageDelayed(obtainMessage(2), 4000);
                                }
                            }
                        }
                        break;
                    case 2: // DISMISS_PROMPT
                        Logger.debug(TAG, "DISMISS_PROMPT, attachStatus-->" + attachStatus);
                        // Only an attached prompt is dismissed. State 2 makes a second dismiss
                        // during the fade-out skip these steps, and the view is removed and the
                        // state reset when the fade ends.
                        if (1 == attachStatus && promptView.getParent() != null) {
                            attachStatus = 2;
                            reportImpression();
                            promptView.fadeOut(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        if (promptView.getParent() != null) {
                                            try {
                                                windowManager.removeView(promptView);
                                            } catch (Exception ignored) {
                                            }

                                            attachStatus = 0;
                                        }
                                    }
                                });

                            // Once a shown prompt is dismissed, monitoring stops, so later app
                            // switches do not show it again.
                            topActivityMonitor.stopMonitoring();
                        }

                        // The timestamp is recorded even when nothing was shown, which cancels any
                        // show already posted but not yet run.
                        long currentTimeStamp = System.currentTimeMillis();
                        if (Long.class.isInstance(msg.obj)) {
                            currentTimeStamp = (Long) msg.obj;
                        }

                        lastTimestamp = currentTimeStamp;

                        break;
                    default:
                        break;
                }
            }
        };
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private TopActivityMonitor topActivityMonitor;
    private PromptView promptView;

    /**
     * Sends the event once per dismissed prompt when shouldReport allows it.
     */
    private void reportImpression() {
        if (shouldReport()) {
            EventReporter.reportEvent(statParams);
        }
    }

    /**
     * Targets a fixed package name; subclasses can call showPrompt with another.
     */
    public void show(Context context) {
        showPrompt(context, "com.android.vending");
    }

    protected PromptView createPromptView(Context context) {
        return new GpBannerView(context);
    }

    /**
     * Objects are created from the application context, and only on the first call, while
     * windowManager is null. Later calls reuse them, so a different pkgName on a later call does
     * not change the monitored package. Each call starts a new round of monitoring.
     */
    protected void showPrompt(Context context, String pkgName) {
        if (windowManager == null) {
            Context appContext = context.getApplicationContext();
            windowManager =
                (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
            promptView = createPromptView(appContext);
            promptView.setOnLayoutChangeListener(
                new PromptView.LayoutChangeListener() {
                    @Override
                    public void onLayoutChanged(GpBannerView view) {
                        // A view wider than tall, as after rotating to landscape, dismisses the
                        // prompt with interrupted set to "2".
                        if (view.getWidth() > view.getHeight()) {
                            statParams.interrupted = "2";
                            handler.sendMessage(handler.obtainMessage(2));
                        }
                    }
                });
            layoutParams = createLayoutParams();
            topActivityMonitor = new TopActivityMonitor(appContext, pkgName);
        }

        // 100ms is the polling interval of the pre-API-21 path. A foreground report posts a show
        // 2000ms later, stamped with the current time; a background report dismisses at once.
        topActivityMonitor.startMonitoring(
            100,
            new TopActivityMonitor.StateListener() {
                @Override
                public void onStateChanged(boolean foreground) {
                    if (foreground) {
                        handler.sendMessageDelayed(
                            handler.obtainMessage(1, System.currentTimeMillis()), 2000);
                    } else {
                        handler.sendMessage(handler.obtainMessage(2));
                    }
                }
            });

        // Monitoring stops getDismissDelay ms after this call, whether or not the prompt appeared.
        // A show message already queued still runs: a foreground report at 3000ms queues a show
        // for 5000ms, which runs after monitoring stopped at 4000ms.
        handler.postDelayed(
            new Runnable() {
                @Override
                public void run() {
                    topActivityMonitor.stopMonitoring();
                }
            },
            getDismissDelay());
    }

    /**
     * The window cannot take focus or touches, so input goes to the windows behind it. It fills
     * the screen, may extend outside it, keeps the screen on, and uses the toast window type with
     * a transparent pixel format.
     */
    protected WindowManager.LayoutParams createLayoutParams() {
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.flags =
            (WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        layoutParams.format = PixelFormat.TRANSPARENT;
        return layoutParams;
    }

    protected boolean shouldReport() {
        return true;
    }

    /**
     * Delay in ms, counted from showPrompt, after which monitoring stops.
     */
    protected int getDismissDelay() {
        return 4000;
    }

    /**
     * When true, each shown prompt posts its own dismiss 4000ms after appearing.
     */
    protected boolean shouldAutoDismiss() {
        return true;
    }

    /**
     * A banner image scaled to the full screen width, a message pulled up over the image's lower
     * part, and an arrow at the bottom center that rises and fades while the prompt is visible.
     */
    private static class GpBannerView extends PromptView {

        private final float arrowHeight;
        private final View arrowView;
        private ObjectAnimator animator;
        private LayoutChangeListener layoutChangeListener;

        public GpBannerView(Context context) {
            super(context);
            int btmPadding =
                (int)
                    TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
            ImageView imageView = new SSImageView(context);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            Drawable drawable = context.getResources().getDrawable(R.drawable.gp_banner);
            imageView.setImageDrawable(drawable);
            // Keeps the drawable's aspect ratio. A 360x120 drawable on a 1080px wide screen gets k
            // = 1/3 and a height of 360px.
            float k = (float) drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth();
            int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
            addView(imageView, new RelativeLayout.LayoutParams(screenWidth, (int) (screenWidth * k)));
            // The generated id lets the text be placed BELOW the image.
            int imageId = ViewUtils.generateViewId();
            imageView.setId(imageId);
            TextView textView = new TextView(context);
            textView.setTextColor(0xff262626);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            textView.setText(R.string.gp_prompt_msg);

            int sideMargin =
                (int)
                    TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 54, getResources().getDisplayMetrics());
            int topMargin =
                (int)
                    TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 90, getResources().getDisplayMetrics());
            int rightMargin =
                (int)
                    TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 88, getResources().getDisplayMetrics());
            RelativeLayout.LayoutParams
                layoutParams =
                new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.leftMargin = sideMargin;
            layoutParams.rightMargin = rightMargin;
            // A negative top margin lifts the text 90dp up from the image's bottom edge, so it
            // overlaps the image.
            layoutParams.topMargin = -topMargin;
            layoutParams.addRule(RelativeLayout.BELOW, imageId);
            addView(textView, layoutParams);
            ImageView arrow = new SSImageView(context);
            arrow.setImageResource(R.drawable.pic_scroll_up);
            // The 48dp of bottom padding lifts the arrow image that far above the parent's bottom
            // edge.
            arrow.setPadding(0, 0, 0, btmPadding);
            RelativeLayout.LayoutParams
                arrowLayoutParams =
                new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            arrowLayoutParams.alignWithParent = true;
            arrowLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            arrowLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            addView(arrow, arrowLayoutParams);
            arrowView = arrow;
            // The arrow starts invisible and only appears through the animation.
            arrowView.setAlpha(0);
            // Used as the start of the arrow's upward travel.
            arrowHeight = ((ImageView) arrowView).getDrawable().getIntrinsicHeight();
        }

        @Override
        void startAnimation() {
            // Built once. The arrow moves from arrowHeight to 0 while its alpha drops from 1 to 0
            // over 1200ms. A repeat count of 2 makes three runs in all, about 3.6s plus the 200ms
            // start delay. A running animation is cancelled and restarted.
            if (animator == null) {
                ObjectAnimator animator;
                PropertyValuesHolder moveUpHolder =
                    PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, arrowHeight, 0f);
                PropertyValuesHolder fadeOutHolder =
                    PropertyValuesHolder.ofFloat(View.ALPHA, 1f, 0f);
                animator = ObjectAnimator.ofPropertyValuesHolder(arrowView, moveUpHolder, fadeOutHolder);
                animator.setRepeatMode(ValueAnimator.RESTART);
                animator.setRepeatCount(2);
                animator.setDuration(1200);
                this.animator = animator;
            }

            if (animator.isRunning()) {
                animator.cancel();
            }

            animator.setStartDelay(200);
            animator.start();
        }

        /**
         * Always starts from alpha 0, so a repeat show fades in from fully transparent. endAction
         * runs when the 300ms fade ends.
         */
        @Override
        void fadeIn(final Runnable endAction) {
            setAlpha(0);
            setVisibility(View.VISIBLE);
            animate()
                .alpha(1)
                .setDuration(300)
                .setListener(
                    new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animator) {
                            if (endAction != null) {
                                endAction.run();
                            }
                        }
                    })
                .start();
        }

        /**
         * Hides the view when the fade ends and then runs endAction, which the handler uses to
         * remove the window.
         */
        @Override
        void fadeOut(final Runnable endAction) {
            setAlpha(1);
            setVisibility(View.VISIBLE);
            animate()
                .alpha(0)
                .setDuration(300)
                .setListener(
                    new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animator) {
                            setVisibility(View.INVISIBLE);
                            if (endAction != null) {
                                endAction.run();
                            }
                        }
                    })
                .start();
        }

        /**
         * Ending the arrow animation on detach jumps it to its final values instead of leaving it
         * running for a removed view.
         */
        @Override
        protected void onDetachedFromWindow() {
            super.onDetachedFromWindow();
            endAnimation();
        }

        void endAnimation() {
            if (animator != null) {
                animator.end();
            }
        }

        /**
         * The listener runs before the children are laid out, and only when the view's bounds
         * changed, so it sees the new width and height.
         */
        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            if (changed) {
                if (layoutChangeListener != null) {
                    layoutChangeListener.onLayoutChanged(this);
                }
            }
            super.onLayout(changed, left, top, right, bottom);
        }

        @Override
        public void setOnLayoutChangeListener(LayoutChangeListener changeListener) {
            layoutChangeListener = changeListener;
        }
    }

    /**
     * Contract the handler drives: fadeIn then startAnimation on show, fadeOut on dismiss, and a
     * layout listener set once in showPrompt.
     */
    protected abstract  static class PromptView extends RelativeLayout {
        public PromptView(Context context) {
            super(context);
        }

        abstract void startAnimation();

        abstract void fadeIn(final Runnable endAction);

        abstract void fadeOut(final Runnable endAction);

        abstract void setOnLayoutChangeListener(LayoutChangeListener changeListener);

        interface LayoutChangeListener {

            void onLayoutChanged(GpBannerView view);
        }
    }

    /**
     * Reports when the target comes to or leaves the foreground, from a background task thread or
     * from activity callbacks.
     */
    private static class TopActivityMonitor {
        final ActivityManager activityManager;
        final String packageName;
        private ForegroundWatcher watcher;

        private String targetPackage;

        TopActivityMonitor(Context context, String pkgName) {
            targetPackage = pkgName;
            packageName = context.getPackageName();
            activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        }

        /**
         * Each call builds a new watcher and runs it on its own background task.
         */
        void startMonitoring(int interval, StateListener listener) {
            watcher = new ForegroundWatcher(interval, listener);
            new BackgroundTask(watcher, "detect_top_act", false).start();
        }

        /**
         * Stops reports from the current watcher. A second call does nothing because watcher is
         * then null.
         */
        void stopMonitoring() {
            if (watcher != null) {
                watcher.unregister();
                watcher = null;
            }
        }

        interface StateListener {

            void onStateChanged(boolean foreground);
        }

        /**
         * Empty callbacks, so ForegroundWatcher overrides only resume and pause.
         */
        private static class LifecycleAdapter implements Application.ActivityLifecycleCallbacks {

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity,
                Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        }

        private class ForegroundWatcher implements Runnable {

            /**
             * Last state reported by the polling loop. Starting false means the first report
             * happens only when the target is on top.
             */
            private boolean matched;
            private StateListener listener;

            private int intervalMs;

            /**
             * On API 21 and later, the state comes from this application's own activities: a pause
             * is reported as foreground true, and a resume as false. These callbacks run on the
             * main thread.
             */
            private LifecycleAdapter
                lifecycleCallbacks =
                new LifecycleAdapter() {

                    @Override
                    public void onActivityResumed(Activity activity) {
                        Logger.debug("a", "onActivityResumed");
                        if (!stopped) {
                            if (listener != null) {
                                Logger.debug("a", "onChange(false)");
                                listener.onStateChanged(false);
                            }
                        }
                    }

                    @Override
                    public void onActivityPaused(Activity activity) {
                        Logger.debug("a", "onActivityPaused");
                        if (!stopped) {
                            if (listener != null) {
                                Logger.debug("a", "onChange(true)");
                                listener.onStateChanged(true);
                            }
                        }
                    }
                };
            /**
             * Set by unregister and checked before every report, so no new report starts after a
             * stop.
             */
            private boolean stopped;

            ForegroundWatcher(int interval, StateListener l) {
                intervalMs = interval;
                listener = l;
            }

            /**
             * Removes the lifecycle callbacks and blocks further reports from either path.
             */
            void unregister() {
                stopped = true;
                listener = null;
                Logger.debug("a", "unRegisterActivityLifecycleCallback");
                BaseApplication.getInstance()
                    .unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
            }

            /**
             * On API 21 and later this only registers the callbacks and returns. Below that, it
             * polls the top task every intervalMs until stopped and reports only changes. The
             * target on top gives true once, further matching polls give nothing, and another app
             * on top gives false.
             */
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= 21) {
                    if (!stopped) {
                        if (listener != null) {
                            Logger.debug("a", "registerActivityLifecycleCallback");
                            BaseApplication.getInstance()
                                .registerActivityLifecycleCallbacks(lifecycleCallbacks);
                        }
                    }
                } else {
                    while (!stopped) {
                        //noinspection deprecation
                        ActivityManager.RunningTaskInfo
                            runningTaskInfo =
                            activityManager.getRunningTasks(1).get(0);
                        if (runningTaskInfo != null) {
                            String curPkgName = runningTaskInfo.topActivity.getPackageName();
                            // Checked again after the query, so a stop during it suppresses the
                            // report.
                            if (!stopped) {
                                boolean cur = targetPackage.equals(curPkgName);
                                if (cur != matched) {
                                    matched = cur;
                                    if (listener != null) {
                                        listener.onStateChanged(cur);
                                    }
                                }
                            }
                        }
                        SystemClock.sleep(intervalMs);
                    }
                }
            }
        }
    }
}
