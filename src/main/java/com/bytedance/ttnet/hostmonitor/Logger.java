/*
 * Filters log calls by comparing one fixed level with the level of each call, and sends the calls
 * that pass to a DefaultLogPrinter. The single instance is created lazily through InstanceHolder
 * the first time any static method runs. Nothing changes its level or printer after that.
 */
package com.bytedance.ttnet.hostmonitor;

/**
 * Process-wide logger whose level is DEBUG when utility.Logger.isDebug() is true and OFF otherwise, fixed when the
 * holder is first loaded.
 */
public class Logger {

    private LogLevel level;

    private LogPrinter printer;

    private Logger() {
        level = com.bytedance.common.utility.Logger.isDebug() ? LogLevel.DEBUG : LogLevel.OFF;
        // Only this constructor sets level and printer, and the class has no setters for either,
        // so the printer is a new DefaultLogPrinter.
        printer = new com.bytedance.ttnet.hostmonitor.DefaultLogPrinter();
    }


    public static void error(String tag, String msg) {
        // The enum order is DEBUG < INFO < ERROR < OFF, so a call passes when the configured level
        // is at or below its own level; with OFF nothing passes and with DEBUG every call does.
        if (InstanceHolder.instance.level.compareTo(LogLevel.ERROR) <= 0)
            InstanceHolder.instance.printer.error(tag, msg);
    }

    public static void error(String tag, String msg, Throwable tr) {
        if (InstanceHolder.instance.level.compareTo(LogLevel.ERROR) <= 0)
            InstanceHolder.instance.printer.error(tag, msg, tr);
    }

    public static void info(String tag, String msg) {
        if (InstanceHolder.instance.level.compareTo(LogLevel.INFO) <= 0)
            InstanceHolder.instance.printer.debug(tag, msg);
    }

    public static void debug(String tag, String msg) {
        if (InstanceHolder.instance.level.compareTo(LogLevel.DEBUG) <= 0)
            InstanceHolder.instance.printer.info(tag, msg);
    }


    /**
     * Initializing the holder class on first access makes the instance lazy, and the class loader
     * guarantees a single creation without explicit locking.
     */
    private static class InstanceHolder {
        private static final Logger instance = new Logger();
    }

    public enum LogLevel {
        DEBUG, INFO, ERROR, OFF
    }

    public interface LogPrinter {
        void error(String tag, String msg);

        void error(String tag, String msg, Throwable tr);

        void info(String tag, String msg);

        void debug(String tag, String msg);
    }
}
