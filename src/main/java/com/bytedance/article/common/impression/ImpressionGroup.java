/*
 * Identifies a group that the manager collects item entries under.
 */
package com.bytedance.article.common.impression;

import org.json.JSONObject;

public interface ImpressionGroup {
    JSONObject getExtra();

    int getId();

    String getName();
}
