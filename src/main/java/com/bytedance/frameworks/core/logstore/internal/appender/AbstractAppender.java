/*
 * Base for appenders that runs each event through a linked chain of LogHandler filters before
 * passing it to the subclass's write; append is synchronized, so the filters and write handle one
 * event at a time on each appender.
 */
package com.bytedance.frameworks.core.logstore.internal.appender;

import com.bytedance.frameworks.core.logstore.internal.entity.LoggingEvent;
import com.bytedance.frameworks.core.logstore.internal.chain.LogHandler;

public abstract class AbstractAppender implements LogAppender {

    protected boolean closed = false;

    protected com.bytedance.frameworks.core.logstore.internal.PatternLayout formatter;

    protected LogHandler head;
    protected LogHandler tail;

    /**
     * Handlers run in the order they were added.
     */
    public void addFilter(LogHandler newFilter) {
        if (head == null) {
            head = newFilter;
            tail = newFilter;
        } else {
            tail.setNext(newFilter);
            tail = newFilter;
        }
    }
    /**
     * Closes an appender that is collected while its closed flag is still false.
     */
    @Override
    public void finalize() {
        if (closed) {
            return;
        }
        close();
    }
    protected abstract void write(LoggingEvent event);

    @Override
    public synchronized void append(LoggingEvent event) {
        if (closed) {
            return;
        }
        LogHandler f = this.head;

        // 1 accepts the event, -1 drops it, 0 passes it on to the next handler
        while (f != null) {
            switch (f.handle(event)) {
                case 1:
                    write(event);
                    return;
                case -1:
                    return;
                case 0:
                    f = f.getNext();
            }
        }
        // Reached when the chain is empty or every handler returned 0, so an event no handler
        // decided on is written.
        write(event);
    }
}
