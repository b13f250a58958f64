/*
 * Keeps an ordered list of appenders with no duplicates, sends each logging event to all of them
 * in insertion order, then recycles a pooled message.
 */
package com.bytedance.frameworks.core.logstore.internal.dispatch;

import com.bytedance.frameworks.core.logstore.internal.entity.LoggingEvent;
import com.bytedance.frameworks.core.logstore.internal.entity.PooledLogEntry;
import com.bytedance.frameworks.core.logstore.internal.appender.LogAppender;

import java.util.Vector;

public class AppenderList {
    protected Vector appenders;

    public AppenderList() {
    }

    public void addAppender(LogAppender newAppender) {
        if (newAppender == null) {
            return;
        }

        if (appenders == null) {
            appenders = new Vector(1);
        }

        // Vector.contains compares with equals, so adding the same appender twice keeps a single
        // entry.
        if (!appenders.contains(newAppender)) {
            appenders.addElement(newAppender);
        }
    }

    public int appendLoopOnAppenders(LoggingEvent event) {
        int hit = 0;
        if (appenders != null) {
            hit = appenders.size();
            for (int i = 0; i < hit; i++) {
                LogAppender appender = (LogAppender) appenders.elementAt(i);
                appender.append(event);
            }
        }
        // Recycling runs after every appender has returned, even when none are registered, so an
        // appender must be done with the entry inside append.
        Object object = event.getMessage();
        if (object instanceof PooledLogEntry) {
            ((PooledLogEntry) object).recycle();
        }
        return hit;
    }
}
