package com.ss.android.framework.statistic.event;

import android.content.Context;

/**
 * The name the detail, comment and perf screens use to send a stat event: each goes to
 * EventReporter.
 */
public class EventSender {

    /**
     * The context plays no part; this is the same as reportEvent(event).
     */
    public static void send(Context context, AbstractEvent event) {
        reportEvent(event);
    }

    public static void reportEvent(AbstractEvent event) {
        // A null event is dropped without a report.
        if (event != null) {
            EventReporter.reportEvent(event);
        }
    }
}
