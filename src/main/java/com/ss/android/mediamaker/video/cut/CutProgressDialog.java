package com.ss.android.mediamaker.video.cut;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The cut screen's progress dialog: a message and the cut's progress in percent.
 */
public class CutProgressDialog extends ProgressDialog {

    public CutProgressDialog(Context context) {
        super(context);
    }

    public static CutProgressDialog show(Context context, String message) {
        CutProgressDialog dialog = new CutProgressDialog(context);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Max 100, so progress values are percents.
        dialog.setMax(100);
        dialog.setMessage(message);
        // Back and outside touches don't close it; only code dismisses it.
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }
}
