package com.ss.android.application.social.impl;

import com.crashlytics.android.Crashlytics;
import com.ss.android.application.article.share.action.ShareErrorListener;

/**
 * Implementation of error handler as shared of exceptions of share.
 *
 */
public class ShareErrorHandlerImpl implements ShareErrorListener{
    @Override
    public void onError(Throwable e) {
        // Share errors are only logged to Crashlytics and not shown to the user.
        Crashlytics.logException(e);
    }
}
