/*
 * Supplies an item's report id, type, extras and the thresholds for its tracker.
 */
package com.bytedance.article.common.impression;

import org.json.JSONObject;

public interface ImpressionItem {
    JSONObject getExtra();

    String getImpressionId();

    long getMinDuration();

    long getDelay();

    float getMinVisibleRatio();

    int getType();
}
