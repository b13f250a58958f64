/*
 * Builds the popup content view for a push notification and wires its three buttons. Text, title,
 * source, style and large icon come from the message, and the style picks the compact or default
 * layout. Each listener reaches the dialog only through a weak reference and starts intents from
 * the application context, so the listeners hold neither the dialog nor the activity strongly.
 */
package com.ss.android.application.app.notify.window;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import com.alvabex.buzzvideo.R;
import com.ss.android.application.app.mine.PushTimingSetting;
import com.ss.android.application.app.notify.push.PushMessage;
import com.ss.android.application.app.notify.push.PushNotifyData;
import com.ss.android.application.app.notify.stats.NotifyStatsReporter;
import com.ss.android.framework.statistic.CrashReporter;

import java.lang.ref.WeakReference;

public class PopupViewFactory {
    public static View createPopupView(final Context context, final PushNotifyData pushNotifyData, Bitmap largeIcon, Dialog dialog) {
        PushMessage message = pushNotifyData.mMessageModel;
        // NotifyPopupWindowActivity treats a null result as failure and cancels its dialog instead
        // of showing it.
        if (message == null || dialog == null || context == null) {
            return null;
        }

        final WeakReference<Dialog> dialogRef = new WeakReference<>(dialog);
        final Context appContext = context.getApplicationContext();

        PopupWindowView.PopupBuilder builder = new PopupWindowView.PopupBuilder(context);
        builder.setText(message.text);
        builder.setTitle(message.title);
        builder.setSource(message.mArticleSource);
        builder.setStyle(message.mFloatingWindowStyle);
        builder.setIcon(R.drawable.icon);
        builder.setBitmap(largeIcon);

        //dismiss按钮逻辑
        builder.setDismissListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (dialogRef != null && dialogRef.get() != null) {
                        dialogRef.get().cancel();
                    }
                    //上报统计点
                    NotifyStatsReporter.reportWindowEnter(appContext, pushNotifyData.mMessageModel);
                } catch (Throwable e) {
                    CrashReporter.logException(e);
                }
            }
        });

        //action按钮逻辑
        builder.setActionListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The link is started before the dialog is cancelled. A failure in either step
                    // is logged, so the click cannot crash the app.
                    NotifyFloatWindow.startLinkIntent(appContext, pushNotifyData);
                    if (dialogRef != null && dialogRef.get() != null) {
                        dialogRef.get().cancel();
                    }
                } catch (Throwable e) {
                    CrashReporter.logException(e);
                }
            }
        });

        builder.setConfigListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (dialogRef != null && dialogRef.get() != null) {
                        dialogRef.get().cancel();
                    }
                    Intent intent = new Intent(appContext, PushTimingSetting.class);
                    // NEW_TASK is required because the activity is started from the application
                    // context rather than from an activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    appContext.startActivity(intent);
                } catch (Throwable e) {
                    CrashReporter.logException(e);
                }
            }
        });

        PopupWindowView popupWindowView = builder.build();
        return popupWindowView.getView();
    }

}
