package com.bytedance.article.common.impression;

/**
 * Receives the new visibility state each time it changes.
 */
public interface ImpressionCallback {
    void onVisibilityChanged(boolean visible);
}
