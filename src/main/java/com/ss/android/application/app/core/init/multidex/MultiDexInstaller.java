/*
 * Loads secondary dex files on devices older than API 21, where the runtime does not load them by
 * itself. In the main process, when the version recorded in app_setting differs from 830, a helper
 * activity does the load first. In the foreground the caller blocks on installLock while
 * MultiDexLoadThread starts that activity and waits for its reply through a Messenger. In the
 * background it starts a service and exits the process. The reply handler records the version on
 * success and sets dexLoadedFlag before notifying, which releases the waiting caller.
 */
package com.ss.android.application.app.core.init.multidex;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import androidx.multidex.MultiDex;

import com.bytedance.common.utility.Logger;
import com.jalnelin.multidex.MultiDexExecuteActivity;
import com.jalnelin.multidex.MutiDexJobDispatchService;
import com.ss.android.framework.config.AppStateUtils;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class MultiDexInstaller {

    private static final Object installLock = new Object();
    private static final AtomicBoolean dexLoadedFlag = new AtomicBoolean(false);

    public static void install(Context context) {
        // On API 21 and above every step is skipped, which also limits the getRunningTasks call
        // below to older releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) return;

        if (AppStateUtils.isMainProcess() && isMultiDexReloadNeeded(context)) {
            loadInNewProcess(context);
        }
        // The dedicated multidex process skips MultiDex.install; every other process installs
        // here, including the main one after the helper load.
        if (!AppStateUtils.isMultiDexProcess()) {
            MultiDex.install(context);
        }
    }

    private static void loadInNewProcess(Context context) {
        Logger.debug("MultiDexInstaller", "loadMultiDexInNewProcess");
        if (!isAppInForeground(context)) {
            Logger.info("MultiDexInstaller", "后台Service启动");
            Intent intent = new Intent(context, MutiDexJobDispatchService.class);
            intent.setPackage(context.getPackageName());
            // System.exit ends this process right after the service start, so this path never
            // reaches MultiDex.install.
            context.startService(intent);
            System.exit(0);
        } else {
            Logger.debug("MultiDexInstaller", "正常启动");
            MultiDexLoadThread multiDexLoadThread = new MultiDexLoadThread(context);
            multiDexLoadThread.start();
            // Block until the helper activity reports back through the messenger
            synchronized (installLock) {
                // The flag, not the wake-up, decides when to stop. This covers spurious wake-ups
                // and also a reply that arrives before wait is called, since the handler sets the
                // flag first.
                while (!dexLoadedFlag.get()) {
                    try {
                        installLock.wait();
                    } catch (InterruptedException e) {
                        // An interrupt is printed and the loop keeps waiting.
                        e.printStackTrace();
                    }
                }
            }
            // looper is assigned before the handler exists, so it is non-null once the reply has
            // arrived, and quitting ends the helper thread's loop.
            multiDexLoadThread.quitLooper();
        }
    }

    private static boolean isAppInForeground(Context context) {
        try {
            android.app.ActivityManager activityManager = (android.app.ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            // At most one task, the most recent, is returned. The app counts as foreground only if
            // that task's top activity is in this package; any error counts as background.
            List<android.app.ActivityManager.RunningTaskInfo> taskInfo = activityManager.getRunningTasks(1);
            if (taskInfo == null || taskInfo.size() == 0) {
                return false;
            }
            for (android.app.ActivityManager.RunningTaskInfo info : taskInfo) {
                Logger.debug(
                        "MultiDexInstaller",
                        "info.numActivities = "
                                + info.numActivities
                                + " info.numRunning"
                                + info.numRunning
                                + " info.baseActivity = "
                                + info.baseActivity);
                if (info.numActivities == 0) {
                    continue;
                }
                if (info.topActivity != null) {
                    String packageName = info.topActivity.getPackageName();
                    if (packageName.equals(context.getPackageName())) {
                        return true;
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    private static boolean isMultiDexReloadNeeded(Context context) {
        // A new install reads the fallback 0 and so needs the reload; after a successful load the
        // handler stores 830, and later launches skip it.
        if (830 != context.getSharedPreferences(
                "app_setting", Context.MODE_PRIVATE)
                .getInt("multidex_load_last_version_code", 0)) {
            return true;
        }
        return false;
    }

    /**
     * Gives the Messenger reply its own looper, because the calling thread is blocked in wait and
     * could not process messages.
     */
    private static class MultiDexLoadThread extends Thread {

        private Handler messageHandler;
        private Looper looper;
        private Context context;

        MultiDexLoadThread(Context context) {
            super("networkWarningDialog");
            this.context = context;
        }

        @Override
        @SuppressLint("HandlerLeak")
        public void run() {
            super.run();
            // Looper.prepare must come before the no-argument Handler, which binds to the current
            // thread's looper.
            Looper.prepare();
            looper = Looper.myLooper();
            messageHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    int resultCode = msg.what;
                    SharedPreferences sharedPreferences = context.getSharedPreferences(
                            "app_setting", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    switch (resultCode) {
                        // Only what = 1 records the version; any other code leaves it unrecorded
                        // so the next launch tries again, and both paths release the waiting
                        // thread.
                        case 1:
                            Logger.info("MultiDexInstaller", "Success Message Received. Record version code.");
                            editor.putInt("multidex_load_last_version_code", 830);
                            editor.apply();
                            break;
                        default:
                            Logger.info("MultiDexInstaller", "Fail Message Received.");
                            break;
                    }
                    dexLoadedFlag.set(true);
                    synchronized (installLock) {
                        installLock.notify();
                    }
                }
            };
            Logger.info("MultiDexInstaller", "Starting activity MultiDexExecuteActivity.....");
            Messenger messenger = new Messenger(messageHandler);
            Intent intent = new Intent(context, MultiDexExecuteActivity.class);
            // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a non-activity context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The Messenger lets the activity send its result back to messageHandler, even from
            // another process.
            intent.putExtra("DEX_MESSENGER", messenger);
            context.startActivity(intent);
            // Blocks this thread, processing messages, until quitLooper stops it.
            Looper.loop();
        }

        void quitLooper() {
            if (null != looper) {
                looper.quit();
            }
        }
    }

}
