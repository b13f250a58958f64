/*
 * Start-up helpers. isValidLaunchIntent decides whether an intent counts as a fresh launch.
 * resetActivityState runs the restart check and then starts an article prefetch for the activity.
 */
package com.ss.android.application.app.mainpage;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

import com.ss.android.application.app.mine.AppRestartHelper;
import com.ss.android.application.article.feed.ArticleQueryThread;
import com.ss.android.utils.UrlUtils;

public class LaunchUtils {

    public static boolean isValidLaunchIntent(Intent intent) {

        // In the beta environment, no intent counts as valid.
        if (UrlUtils.isBetaEnv()) {
            return false;
        }

        // An intent carrying FLAG_ACTIVITY_RESET_TASK_IF_NEEDED is treated as a relaunch and
        // rejected.
        boolean relaunched = intent != null && (intent.getFlags() & Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED) != 0;

        // Every intent is rejected on HTC-brand devices running API 26 or 27 (Android 8.0 and
        // 8.1).
        boolean isHTCONE = (Build.VERSION_CODES.O == Build.VERSION.SDK_INT ||
                Build.VERSION_CODES.O_MR1 == Build.VERSION.SDK_INT) && "HTC".equalsIgnoreCase(Build.BRAND);

        return intent != null && !relaunched && !isHTCONE;
    }

    public static void resetActivityState(Activity activity) {

        // The restart check runs before the prefetch starts.
        AppRestartHelper.exitIfRestartPending(activity);
        ArticleQueryThread.prefetchArticles(activity);
    }
}
