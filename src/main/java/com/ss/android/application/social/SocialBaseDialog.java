/*
 * Abstract base for dialogs built on SafeDialog, constructed with null and 0. It supplies a no-op
 * click handler and forwards dismissal to an optional DismissCallback.
 */
package com.ss.android.application.social;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.ss.android.application.social.account.business.view.AuthResultListener;
import com.ss.android.uilib.dialog.SafeDialog;

public abstract class SocialBaseDialog extends SafeDialog implements DialogInterface.OnDismissListener,
    View.OnClickListener, AuthResultListener,
    SocialListener {
    public static final String TAG = "l";
    private DismissCallback dismissCallback;


    protected SocialBaseDialog() {
        super(null, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    /**
     * Receives the dismissed dialog from onDismiss.
     */
    public interface DismissCallback {
        void onDismissed(DialogInterface dialog);
    }


    @Override
    public void onClick(View arg0) {
        // default
    }

    /**
     * DialogInterface.OnDismissListener's method.
     *
     * @param dialog The dialog that was dismissed.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        // With no callback set, dismissal does nothing further.
        if (this.dismissCallback != null) {
            this.dismissCallback.onDismissed(dialog);
        }
    }
}
