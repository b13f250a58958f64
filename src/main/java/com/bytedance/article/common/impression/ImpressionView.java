/*
 * Lets the manager bind a tracker to a view and pause, resume or recheck it.
 */
package com.bytedance.article.common.impression;

public interface ImpressionView {
    void bindTracker(ImpressionTracker impressionTracker);

    void detachImpression();

    boolean isImpressionActive();

    void pauseImpression();

    void resumeImpression();
}
