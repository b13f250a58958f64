package com.ss.android.framework.hybird;

import android.os.SystemClock;
import android.webkit.WebView;

import com.ss.android.framework.statistic.ApiSampleReporter;
import com.ss.android.framework.statistic.HttpFailureEvent;

/**
 * Times each page load of a WebView (for an article, by its item id) and hands the
 * outcome, loaded or failed, to the HTTP sample report as a "wap" request.
 */
public class WapStatHelper {
    private static final String ENDPOINT = "wap";

    /** The failure of a page load, as the sample report tags it. */
    public static class WapCustonException extends Exception {
        public final int errorCode;

        public WapCustonException(int errorCode, String description) {
            super(description);
            this.errorCode = errorCode;
        }
    }

    private long itemId;
    private String loadingUrl;
    private long startTime;
    private boolean failed;

    /**
     * groupId is not kept; only itemId tags the reports.
     */
    public void reset(long groupId, long itemId) {
        this.itemId = itemId;
        loadingUrl = null;
        startTime = 0;
        failed = false;
    }

    public void init(long groupId, long itemId) {
        reset(groupId, itemId);
    }

    /** A link the page follows ends the timing of the load it leaves. */
    public void onShouldOverride(WebView view, String url, int source) {
        // With loadingUrl cleared, the next onPageFinished reports nothing for the page being
        // left.
        loadingUrl = null;
    }

    public void onOverrideUrl(WebView view, String url, int source) {
        onShouldOverride(view, url, source);
    }

    public void onPageStarted(WebView view, String url, int source) {
        loadingUrl = url;
        startTime = SystemClock.elapsedRealtime();
        failed = false;
    }

    public void onPageFinished(WebView view, String url, int source) {
        // No loading url means no start was seen or the load was already reported; a failed load
        // was reported by onReceivedError.
        if (loadingUrl == null || failed) {
            return;
        }
        HttpFailureEvent info = newInfo(url, true);
        // Milliseconds since onPageStarted: started at 10000 and finished at 10350 gives 350.
        info.latency = SystemClock.elapsedRealtime() - startTime;
        report(view, info);
        loadingUrl = null;
    }

    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl, int source) {
        failed = true;
        HttpFailureEvent info = newInfo(failingUrl, false);
        info.failure = new WapCustonException(errorCode, description);
        report(view, info);
        loadingUrl = null;
    }

    private HttpFailureEvent newInfo(String url, boolean succeeded) {
        HttpFailureEvent info = new HttpFailureEvent(ENDPOINT, url, succeeded);
        info.itemId = itemId;
        return info;
    }

    private static void report(WebView view, HttpFailureEvent info) {
        // A view is needed for its context, and loads without a url go unreported.
        if (view == null || info.url == null) {
            return;
        }
        ApiSampleReporter.getInstance().reportSample(view.getContext(), info);
    }
}
