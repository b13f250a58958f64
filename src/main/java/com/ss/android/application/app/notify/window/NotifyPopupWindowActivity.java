/*
 * Activity that hosts the notification popup dialog and finishes when the dialog goes away.
 * handlePopupIntent replaces any current dialog with a new one for the intent's style, registers
 * it with the alert manager and hands the intent to NotifyFloatWindow. showNotifyPopup then fills
 * that dialog with a built view and shows it. The dialog is created with this activity as its
 * context, so cancelling it calls onDismiss, which drops the dialog and finishes the activity.
 */
package com.ss.android.application.app.notify.window;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import com.bytedance.common.utility.Logger;
import com.ss.android.application.app.alert.AlertManager;
import com.ss.android.application.app.core.AppData;
import com.ss.android.application.app.notify.lockscreen.AbsNotifyPopupWindowActivity;
import com.ss.android.application.app.notify.push.PushNotifyData;
import com.ss.android.framework.IntentHelper;
import com.ss.android.framework.statistic.CrashReporter;

public class NotifyPopupWindowActivity extends AbsNotifyPopupWindowActivity implements NotifyPopupDialog.DismissListener {
    private static final String TAG = NotifyPopupWindowActivity.class.getSimpleName();
    private NotifyPopupDialog dialog;

    @Override
    protected void handlePopupIntent(Intent intent) {
        if (intent == null || !canShowPopup()) {
            return;
        }
        try {
            AlertManager alertManager = AppData.getInstance().getAlertManager();
            //如果已经有弹窗在弹，那么移除
            if (dialog != null) {
                // The listener is cleared first so that cancelling the old dialog does not finish
                // this activity while a new dialog is being built.
                dialog.clearDismissListener();
                dialog.cancel();
                dialog = null;
            }
            if (alertManager != null) {
                //构建弹窗
                dialog = NotifyPopupDialog.create(this, NotifyFloatWindow.getFloatWindowStyle(intent));
                alertManager.setCurrentDialog(dialog);
                NotifyFloatWindow.showFromIntent(this, intent);
            }
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
    }

    @Override
    protected void showContent() {
        //do nothing
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (dialog != null) {
            // Clearing the listener stops onDismiss from calling finish again on an activity that
            // is already being destroyed.
            dialog.clearDismissListener();
            dialog.cancel();
            dialog = null;
        }
    }

    @Override
    public void handleDismissIntent(final Intent intent) {
        try {
            dismissIfShowing();
        } catch (Throwable e) {
            CrashReporter.logException(e);
        }
    }

    private void dismissIfShowing() {
        try {
            //当以下条件同时满足的时候，移除弹窗
            if (dialog == null || !dialog.isShowing() || !IntentHelper.shouldDismissPopup(NotifyPopupWindowActivity.this)) {
                return;
            }
            dialog.cancel();
            dialog = null;
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
    }

    @Override
    public void onDismiss() {
        try {
            dialog = null;
            finish();
            Logger.d(TAG, "NotifyPopupWindowActivity finish");
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
    }


    @Override
    public boolean showNotifyPopup(PushNotifyData notifyData, Bitmap largeIcon) {
        // With no dialog from handlePopupIntent there is nothing to fill, so the activity
        // finishes.
        if (this.dialog == null) {
            finish();
            return false;
        }
        //构建popupView
        View popupView = PopupViewFactory.createPopupView(this, notifyData, largeIcon, dialog);
        if (popupView == null) {
            this.dialog.cancel();
            return false;
        }
        this.dialog.setContentView(popupView);
        // A finishing activity does not show the dialog; the dialog is cancelled instead and false
        // is returned.
        if (!isFinishing()) {
            this.dialog.show();
            return true;
        } else {
            dialog.cancel();
            return false;
        }
    }
}
