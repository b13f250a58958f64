package com.ss.android.application.article.feed;

import android.os.SystemClock;

import com.ss.android.application.app.event.AppEvents;
import com.ss.android.framework.statistic.event.EventReporter;

/**
 * Times a stay on a feed: each report sends the time since the last one (or since this tracker
 * was made) as a stream-stay event, with how the stay ended, and starts the next stay.
 */
public class StreamStayTracker {
    /**
     * elapsedRealtime keeps counting through sleep and ignores wall-clock changes, so a stay is
     * never negative.
     */
    private long stayStart = SystemClock.elapsedRealtime();

    public void report(String enterBy) {
        long now = SystemClock.elapsedRealtime();
        AppEvents.StreamStay event = new AppEvents.StreamStay();
        event.mEnterBy = enterBy;
        // Milliseconds to seconds with the fraction kept: 2500 ms gives 2.5.
        event.mStayTime = (now - stayStart) / 1000.0;
        stayStart = now;
        EventReporter.reportEvent(event);
    }
}
