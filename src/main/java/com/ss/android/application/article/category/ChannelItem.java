/*
 * A channel entry with a label that starts as a single space. setLabel ignores values that
 * StringUtils.isEmpty reports as empty, so the label keeps its last non-empty value.
 */
package com.ss.android.application.article.category;

import com.ss.android.application.article.category.dragsortgridview.ChannelType;
import com.ss.android.utils.kit.string.StringUtils;

public class ChannelItem extends ChannelBase {
    private String label;
    public ChannelItem(ChannelType channelType) {
        this.label = " ";
        this.channelType = channelType;
    }

    public void setLabel(String s) {
        if (StringUtils.isEmpty(s)) {
            return;
        }
        this.label = s;
    }

    public String getLabel() {
        return this.label;
    }


}
