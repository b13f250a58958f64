/*
 * Receives the active manager when logging starts, or null when it stops.
 */
package com.bytedance.article.common.dynamiclog;

// 用于对DynamicLogManager的变化进行监听
public interface DynamicLogManagerListener {
    void onManagerChanged(DynamicLogHost host);
}
