/*
 * Shows a push message as an alert dialog over the app's current activity. showNotifyWindow
 * switches to the main thread through an Observable. It skips the dialog when no activity is
 * tracked or another alert is already showing. Otherwise it registers the new dialog with the
 * alert manager and reports the intent as received. The dialog's buttons either report a delete or
 * start the push's intent.
 */
package com.ss.android.application.app.notify.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.alvabex.buzzvideo.R;
import com.ss.android.application.app.alert.AlertManager;
import com.ss.android.application.app.core.AppData;
import com.ss.android.application.app.notify.push.PushMessage;
import com.ss.android.application.app.notify.stats.NotifyStatsReporter;
import com.ss.android.framework.statistic.CrashReporter;
import com.ss.android.uilib.util.ViewUtils;

import rx.android.schedulers.AndroidSchedulers;
import rx.Observable;
import rx.functions.Action1;

public class NotifyDialog {

    private NotifyDialog() {

    }

    /**
     * Returns true once the work is scheduled, not once the dialog appears. Errors on the main
     * thread are only logged, and false is returned only when scheduling itself throws.
     */
    public static boolean showNotifyWindow(final String title, final String content, final Intent i) {
        try {
            Observable.just((Object) null).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Object>() {
                        @Override
                        public void call(Object o) {
                            try {
                                AppData appData = AppData.getInstance();
                                final Activity currentActivity = appData.getCurrentActivity();
                                if (currentActivity == null) return;
                                AlertManager alertManager = appData.getAlertManager();
                                if (alertManager.isAlertShowing()) {
                                    return;
                                }
                                Dialog dialog = buildDialog(currentActivity, title, content, i);
                                alertManager.setCurrentDialog(dialog);
                                dialog.show();
                                NotifyStatsReporter.reportIntentReceived(currentActivity.getApplicationContext(), i);
                            } catch (Throwable t) {
                                CrashReporter.logException(t);
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * The title and content go through PushMessage.parseHtml before display. Cancel reports the
     * intent as deleted. Show starts the intent from the activity, and a failed start is only
     * printed.
     */
    private static Dialog buildDialog(final Activity activity, String title, String content, final Intent i) {
        final AlertDialog.Builder builder = ViewUtils.createAlertDialogBuilder(activity);
        builder.setTitle(PushMessage.parseHtml(title));
        builder.setMessage(PushMessage.parseHtml(content));
        builder.setNegativeButton(R.string.notify_window_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                NotifyStatsReporter.reportDeleteIntent(activity, i);
            }
        });

        builder.setPositiveButton(R.string.notify_window_show, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    activity.startActivity(i);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        return builder.create();
    }
}
