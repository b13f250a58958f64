/*
 * Record of one log call holding the logger name, caller class name, timestamp and message, with
 * the rendered text and thread name filled in lazily. The four constructors differ in whether the
 * timestamp, thread name and an extra int are supplied; when they are not, the time is read at
 * construction and the int is -1. Under Java serialization the transient caller name, message and
 * logger are dropped, while the rendered text and thread name survive only if they were already
 * computed.
 */
package com.bytedance.frameworks.core.logstore.internal.entity;

import java.io.Serializable;

public class LoggingEvent implements Serializable {
    static final long serialVersionUID = -868428216207166145L;

    public final transient String fqnOfCategoryClass;
    public final String loggerName;
    public final long timeStamp;

    private String renderedMessage;
    private String threadName;

    private transient Object message;
    private final int extraInt;
    /**
     * Read once when the class is loaded and shared by every event.
     */
    private static long startTime = System.currentTimeMillis();
    private transient Logger logger;

    public LoggingEvent(String fqnOfCategoryClass,
                        Logger logger,
                        Object message) {
        this.fqnOfCategoryClass = fqnOfCategoryClass;
        this.logger = logger;
        // Calls getName on the logger, so this constructor and the next two throw
        // NullPointerException for a null logger; only the thread-name constructor accepts null.
        this.loggerName = logger.getName();
        this.message = message;
        extraInt = -1;
        timeStamp = System.currentTimeMillis();
    }

    public LoggingEvent(String fqnOfCategoryClass,
                        Logger logger,
                        Object message,
                        int extraInt) {
        this.fqnOfCategoryClass = fqnOfCategoryClass;
        this.logger = logger;
        this.loggerName = logger.getName();
        this.message = message;
        this.extraInt = extraInt;
        timeStamp = System.currentTimeMillis();
    }

    public LoggingEvent(final String fqnOfCategoryClass,
                        Logger logger,
                        final long timeStamp,
                        Object message) {
        this.fqnOfCategoryClass = fqnOfCategoryClass;
        this.logger = logger;
        this.loggerName = logger.getName();
        this.message = message;
        extraInt = -1;
        this.timeStamp = timeStamp;
    }

    public LoggingEvent(final String fqnOfCategoryClass,
                        Logger logger,
                        final long timeStamp,
                        Object message,
                        final String threadName) {
        this.fqnOfCategoryClass = fqnOfCategoryClass;
        this.logger = logger;
        if (logger != null) {
            this.loggerName = logger.getName();
        } else {
            this.loggerName = null;
        }
        this.message = message;
        extraInt = -1;
        this.timeStamp = timeStamp;
        this.threadName = threadName;
    }

    public Object getMessage() {
        if (this.message != null) {
            return this.message;
        }
        return null;
    }

    public String getRenderedMessage() {
        // Computed on the first call and cached; it stays null while message is null, and a String
        // message is used as is without calling toString.
        if (renderedMessage == null && message != null) {
            if (message instanceof String) {
                renderedMessage = (String) message;
            } else {
                renderedMessage = message.toString();
            }
        }
        return renderedMessage;
    }

    public static long getStartTime() {
        return startTime;
    }

    public int getExtraInt() {
        return extraInt;
    }

    public String getThreadName() {
        // Without a name from the constructor, this records whichever thread first calls the
        // getter, which may not be the thread that logged.
        if (threadName == null) {
            threadName = Thread.currentThread().getName();
        }
        return threadName;
    }
}
