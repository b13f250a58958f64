/*
 * Holds one event's time, text and level; reset clears them for pooling, and toString gives the
 * line the writer thread logs.
 */
package com.bytedance.article.common.dynamiclog;

// 单个动态日志事件
public class DynamicLogEvent extends RecyclableItem<DynamicLogEvent> {

    private long timestamp;
    private String message;
    private int level;

    @Override
    protected void reset() {
        this.timestamp = 0;
        this.message = null;
        this.level = 0;
    }

    @Override
    public String toString() {
        return timestamp + " - " + message + " - " + level;
    }
}
