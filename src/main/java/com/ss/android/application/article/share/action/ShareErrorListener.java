/*
 * Single callback that receives a Throwable from share code.
 */
package com.ss.android.application.article.share.action;

public interface ShareErrorListener {
    void onError(Throwable error);
}
