package com.bytedance.frameworks.core.logstore.internal.entity;

/**
 * 根
 */
public final class RootLogger extends Logger2 {
    /**
     * Always named "root".
     */
    public RootLogger() {
        super("root");
    }
}
