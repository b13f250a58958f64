/*
 * Callback a ShareDialog invokes from initViews so a controller can style it.
 */
package com.ss.android.application.article.share.listener;

import com.ss.android.application.article.share.ShareDialog;

public interface ShareDialogListener {
    void onShare(ShareDialog dialog);
}
