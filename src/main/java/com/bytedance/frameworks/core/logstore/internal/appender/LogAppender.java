/*
 * Contract for a log sink: append takes one event and close ends the sink.
 */
package com.bytedance.frameworks.core.logstore.internal.appender;

import com.bytedance.frameworks.core.logstore.internal.entity.LoggingEvent;

public interface LogAppender {
    void append(LoggingEvent event);
    void close();
}
