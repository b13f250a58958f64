/*
 * Base for channel entries that carry a ChannelType; subclasses may set it directly through the
 * protected field.
 */
package com.ss.android.application.article.category;

import com.ss.android.application.article.category.dragsortgridview.ChannelType;

public class ChannelBase {
    protected ChannelType channelType;
    public void setChannelType(ChannelType channelType) {
        this.channelType = channelType;
    }

    public ChannelType getChannelType() {
        return this.channelType;
    }


}
