/*
 * Combines a dialog's cancel, dismiss and show callbacks into one listener type.
 */
package com.ss.android.uilib.dialog;

import android.content.DialogInterface;

public interface DialogLifecycleListener extends DialogInterface.OnCancelListener, DialogInterface.OnDismissListener,
		DialogInterface.OnShowListener {
}
