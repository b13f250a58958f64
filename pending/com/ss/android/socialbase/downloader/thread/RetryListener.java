/*
 * Callback a DownloadTaskRunnable uses to classify a BaseException, ask whether to retry given the
 * time already spent downloading (RETURN stops the run), and report final errors.
 */
package com.ss.android.socialbase.downloader.thread;

import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.exception.RetryCheckStatus;

public interface RetryListener {

    boolean isRetryable(BaseException exception);

    boolean shouldRetryAfter(long delayMs);

    RetryCheckStatus checkRetry(BaseException exception, long downloadTime);

    void onError(BaseException exception);

    void onProgress(DownloadTaskRunnable runnable, long segmentDownloadedBytes, long segmentEndOffsetExclusive);

}
