/*
 * Holds one report reason parsed from JSON, with display text under "text" and a numeric id under
 * "type"; valid only with non-empty text and a non-negative type.
 */
package com.ss.android.application.article.report;

import com.google.gson.annotations.SerializedName;
import com.ss.android.framework.statistic.event.ConfigState;
import com.ss.android.utils.kit.string.StringUtils;

public class ReportItem extends ConfigState {
    @SerializedName("text")
    public String content;
    @SerializedName("type")
    public int type;

    public boolean isValid() {
        if (StringUtils.isEmpty(content)) {
            return false;
        }
        return type >= 0;
    }

}
