/*
 * Wires a ShareDialog's show, dismiss and cancel-button behaviour according to an action type. The
 * constructor registers this object as the dialog's ShareDialogListener and as its show and
 * dismiss listener, so it must run before the dialog is shown. onShow and onDismiss post
 * ShareDialogEvent true and false on the default EventBus. onShare, called from the dialog's
 * initViews, styles the cancel button.
 */
package com.ss.android.application.article.share;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.alvabex.buzzvideo.R;
import com.ss.android.application.app.bus.ShareDialogEvent;
import com.ss.android.application.article.share.listener.ShareDialogListener;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;

public class ShareDialogController implements DialogInterface.OnDismissListener, DialogInterface.OnShowListener, View.OnClickListener, ShareDialogListener {

    private int actionType;
    /**
     * Weak, so that the controller, reachable through the dialog's own listeners, does not keep
     * the dialog alive; each use checks for a cleared reference.
     */
    private WeakReference<ShareDialog> dialogRef;

    public ShareDialogController(int actionType, ShareDialog dialog) {
        this.actionType = actionType;
        this.dialogRef = new WeakReference<ShareDialog>(dialog);
        dialog.setDialogListener(this);
        dialog.setOnShowListener(this);
        dialog.setOnDismissListener(this);
    }

    @Override
    public void onShow(DialogInterface dialog) {
        EventBus.getDefault().post(new ShareDialogEvent(true));
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        EventBus.getDefault().post(new ShareDialogEvent(false));
    }

    @Override
    public void onShare(ShareDialog dialog) {

        if (dialogRef != null && dialogRef.get() != null) {
            TextView cancelBtn = dialogRef.get().getCancelButton();

            // Type 4 labels the button "done" and routes its clicks to onClick. Type 3 and every
            // other type keep their existing click handling and only get text and background.
            if (actionType == 4) {
                cancelBtn.setOnClickListener(this);
                cancelBtn.setText(R.string.done);
            } else if (actionType == 3) {
                cancelBtn.setText(R.string.done);
                cancelBtn.setBackgroundResource(R.drawable.base_dialog_bottom_btn_selector);
            } else {
                cancelBtn.setText(R.string.cancel);
                cancelBtn.setBackgroundResource(R.drawable.base_dialog_bottom_btn_selector);
            }
        }

    }

    @Override
    public void onClick(View v) {
        if (dialogRef != null && dialogRef.get() != null) {
            // Delegates to the dialog's own cancel handling.
            dialogRef.get().onCancelClick(v);
        }
    }
}
