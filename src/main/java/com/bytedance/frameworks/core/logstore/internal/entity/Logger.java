/*
 * A named logger that wraps each logged message in a LoggingEvent and hands it to its own
 * AppenderList; getInstance returns the shared root logger.
 */
package com.bytedance.frameworks.core.logstore.internal.entity;

import com.bytedance.frameworks.core.logstore.internal.appender.LogAppender;
import com.bytedance.frameworks.core.logstore.internal.dispatch.AppenderList;
import com.bytedance.frameworks.core.logstore.internal.dispatch.LoggerHolder;

public class Logger {

    protected String name;
    AppenderList appenders;
    private static final String CLASS_NAME = "com.bytedance.frameworks.core.logstore.internal.entity.c";

    protected Logger(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public static Logger getInstance() {
        return LoggerHolder.getRootLogger();
    }

    public void log(Object message) {
        forcedLog(CLASS_NAME, message);
    }

    /**
     * Synchronized on this, like the block in callAppenders, so an appender cannot be added while
     * an event is being dispatched.
     */
    public synchronized void addAppender(LogAppender newAppender) {

        if (appenders == null)
            appenders = new AppenderList();
        appenders.addAppender(newAppender);
    }

    public void callAppenders(LoggingEvent loggingEvent) {
        synchronized (this) {
            if (appenders != null)
                appenders.appendLoopOnAppenders(loggingEvent);
        }
    }

    /**
     * A new event is built for each call, so its timestamp is taken here, before the logger lock
     * is acquired.
     */
    protected void forcedLog(String fqcn, Object message) {
        callAppenders(new LoggingEvent(fqcn, this, message));
    }
}
