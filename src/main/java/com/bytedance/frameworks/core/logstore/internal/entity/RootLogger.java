/*
 * Logger fixed to the name "root", which LoggerHolder hands out.
 */
package com.bytedance.frameworks.core.logstore.internal.entity;

/**
 * 根
 */
public final class RootLogger extends Logger {
    public RootLogger() {
        super("root");
    }
}
