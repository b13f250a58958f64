/*
 * Callback contract that reports either successful completion or a failure with its throwable.
 */
package com.ss.android.application.article.notification;

public interface NotificationCallback {
    void onComplete();

    void onError(Throwable e);
}
