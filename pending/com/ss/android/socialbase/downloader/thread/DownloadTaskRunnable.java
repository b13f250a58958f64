/*
 * Runs one download segment on a background thread: it opens the first HTTP connection for the
 * segment's request, checks the response code, and hands that connection to a SegmentDownloader
 * that does the transfer. Connection failures become BaseException codes, and every BaseException
 * goes to the RetryListener, which decides whether the loop opens a fresh connection and tries
 * again or stops. cancel() and pause() set volatile flags that the loop reads, and they forward to
 * the current SegmentDownloader, so either may be called from another thread at any point.
 * Whenever a connection is held, the finally block closes it.
 */
package com.ss.android.socialbase.downloader.thread;

import android.annotation.SuppressLint;
import android.os.Process;

import com.ss.android.socialbase.downloader.downloader.Downloader;
import com.ss.android.socialbase.downloader.downloader.SegmentDownloader;
import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.exception.RetryCheckStatus;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.model.DownloadRequest;
import com.ss.android.socialbase.downloader.model.HttpHeader;
import com.ss.android.socialbase.downloader.model.SegmentSource;
import com.ss.android.socialbase.downloader.network.HttpConnection;
import com.ss.android.socialbase.downloader.processor.UrlProcessor;
import com.ss.android.socialbase.downloader.task.TaskInfo;
import com.ss.android.socialbase.downloader.utils.HttpUtils;

import java.io.IOException;
import java.util.List;

import javax.net.ssl.SSLHandshakeException;

public class DownloadTaskRunnable implements Runnable {

    private static final String TAG = "b";

    private final DownloadInfo downloadInfo;

    private final SegmentSource segmentSource;

    private final RetryListener retryListener;

    private DownloadRequest request;
    /**
     * Created only after the first connection passes the response-code check; cancel() and pause()
     * forward to it once it exists.
     */
    private SegmentDownloader segmentDownloader;
    /**
     * Set from other threads by cancel() and pause(); volatile so the running loop sees the change
     * at its next check.
     */
    private volatile boolean canceled;
    private volatile boolean paused;

    public DownloadTaskRunnable(DownloadInfo downloadInfo, SegmentSource segmentSource, RetryListener retryListener) {
        this.downloadInfo = downloadInfo;
        this.segmentSource = segmentSource;
        // run() needs a non-null source; the request is read out of it once, here.
        if (this.segmentSource != null) {
            this.request = this.segmentSource.getRequest();
        }
        this.retryListener = retryListener;
    }

    @SuppressLint("DefaultLocale")
    @Override
    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        HttpConnection firstConnection = null;
        // Download time recorded in downloadInfo before this run. A retry after the transfer began
        // reports the SegmentDownloader's time minus this value, e.g. 9500 there and 4000 here
        // gives 5500.
        long mDownloadingTime = downloadInfo.getDownloadTime();
        // keeps its value across retries until the connection stage starts again
        boolean firstConnectionRequested = false;
        while (true) {
            try {
                // Checked before each attempt, so a pause or cancel between retries ends the loop
                // without opening a new connection.
                if (canceled || paused) {
                    return;
                }

                UrlProcessor urlProcessor = null;
                // When the task info is a UrlProcessor, it may rewrite the URL before each
                // attempt; otherwise the request URL is used as is.
                TaskInfo taskInfo = segmentSource.getTaskInfo();
                if (taskInfo != null && taskInfo instanceof UrlProcessor) {
                    urlProcessor = (UrlProcessor) taskInfo;
                }
                String url = request.getUrl();
                if (urlProcessor != null) {
                    url = urlProcessor.processUrl(url, false);
                }

                // Reset on each attempt, so a failure before the SegmentDownloader is created is
                // handled as a connection-stage failure with download time 0.
                firstConnectionRequested = false;
                List<HttpHeader> chunkHeaders = HttpUtils.buildHeaders(request.getExtraHeaders(), request.getETag(), downloadInfo);
                try {
                    firstConnection = Downloader.createConnection(request.getConnectType(), request.getNetworkLevel(), url, chunkHeaders);
                } catch (IOException ioException) {
                    // only catch IOException
                    if (ioException instanceof SSLHandshakeException) {
                        throw new BaseException(1011, ioException);
                    }
                    throw new BaseException(1023, ioException);
                }

                // A null connection with no exception is reported as 1022.
                if (firstConnection == null) {
                    throw new BaseException(1022, new IOException("download can't continue, firstConnection is null"));
                }

                try {
                    int firstReqCode = firstConnection.getResponseCode();
                    // A code rejected by HttpUtils.isResponseCodeValid becomes 1002, with the code
                    // in the message; I/O errors while reading the code map to 1011 or 1023 as
                    // above.
                    if (!HttpUtils.isResponseCodeValid(firstReqCode)) {
                        String errorMsg = String.format("Http response error , code is : %s ", String.valueOf(firstReqCode));
                        throw new BaseException(1002, errorMsg);
                    }
                } catch (IOException ioException) {
                    // only catch IOException
                    if (ioException instanceof SSLHandshakeException) {
                        throw new BaseException(1011, ioException);
                    }
                    throw new BaseException(1023, ioException);
                }
                segmentDownloader = new SegmentDownloader(request, firstConnection, downloadInfo, this, retryListener);
                // From here on, a retryable failure is charged with the time spent downloading
                // instead of 0.
                firstConnectionRequested = true;

                // Re-checked because a pause or cancel may have arrived while connecting, before
                // segmentDownloader existed to receive it.
                if (canceled || paused) {
                    return;
                }
                segmentDownloader.download();

                // Re-issues a pause or cancel raised while download() ran; pause wins if both
                // flags are set. The run then ends without looping.
                if (paused) {
                    segmentDownloader.pause();
                } else if (canceled) {
                    segmentDownloader.cancel();
                }
                return;
            } catch (BaseException baseException) {
                // For retryable errors, a RETURN status from checkRetry ends the run; any other
                // status falls through and the loop makes a fresh attempt. Non-retryable errors
                // are reported once through onError.
                if (retryListener.isRetryable(baseException)) {
                    if (!firstConnectionRequested) {
                        RetryCheckStatus retryCheckStatus = retryListener.checkRetry(baseException, 0);
                        if (retryCheckStatus == RetryCheckStatus.RETURN) {
                            return;
                        }
                    } else if (segmentDownloader != null) {
                        long downloadingTime = segmentDownloader.getDownloadTime() - mDownloadingTime;
                        RetryCheckStatus retryCheckStatus = retryListener.checkRetry(baseException, downloadingTime);
                        if (retryCheckStatus == RetryCheckStatus.RETURN) {
                            return;
                        }
                    } else {
                        retryListener.onError(baseException);
                        return;
                    }

                } else {
                    retryListener.onError(baseException);
                    return;
                }
            } finally {
                // Runs on every exit from an attempt, including the returns above.
                if (firstConnection != null) {
                    firstConnection.close();
                }
            }
        }
    }

    /**
     * Takes effect at the loop's next flag check and, if the transfer has started, is passed to
     * the SegmentDownloader at once.
     */
    public void cancel() {
        this.canceled = true;
        if (this.segmentDownloader != null) {
            this.segmentDownloader.cancel();
        }
    }

    /**
     * Works like cancel(): run() ends at the next check without calling onError.
     */
    public void pause() {
        this.paused = true;
        if (this.segmentDownloader != null) {
            this.segmentDownloader.pause();
        }
    }

}
