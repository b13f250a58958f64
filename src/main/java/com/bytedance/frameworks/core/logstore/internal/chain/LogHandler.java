/*
 * Base of a handler chain: each handler holds a link to the next, and subclasses return an int for
 * each event they handle.
 */
package com.bytedance.frameworks.core.logstore.internal.chain;

import com.bytedance.frameworks.core.logstore.internal.entity.LoggingEvent;

public abstract class LogHandler {
    public LogHandler next;

    public void setNext(LogHandler nextHandler) {
        next = nextHandler;
    }

    public LogHandler getNext() {
        return next;
    }

    public abstract int handle(LoggingEvent event);

}
