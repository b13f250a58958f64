package com.ss.android.uilib.dialog;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

/**
 * The app's alert dialog: the platform's alert dialog, in the app's theme.
 */
public class UiAlertDialog {

    public static class Builder extends AlertDialog.Builder {
        public Builder(Context context) {
            super(context);
        }
    }
}
