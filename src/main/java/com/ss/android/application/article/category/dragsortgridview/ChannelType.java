/*
 * Enumerates channel row kinds, each pairing a numeric value with a layout resource;
 * getCategoryTypeByValue turns a stored number back into its constant.
 */
package com.ss.android.application.article.category.dragsortgridview;

import com.alvabex.buzzvideo.R;

public enum ChannelType {

    TYPE_CHANEL_MY(0, R.layout.category_channel_my_item),
    TYPE_CHANNEL_MORE(1, R.layout.category_channel_more_item),
    TYPE_DEFAULT_SELECTED(2, R.layout.category_channel_my_item),
    TYPE_LABEL(3, R.layout.category_channel_label),
    TYPE_DIVIDER(4, R.layout.category_channel_divider);

    int value;
    int rid;

    ChannelType(int value, int rid) {
        this.value = value;
        this.rid = rid;
    }

    public static ChannelType getCategoryTypeByValue(int value) {
        for (ChannelType type : ChannelType.values()) {
            if (type != null && type.value == value) {
                return type;
            }
        }
        // Unknown values yield null, which callers must handle.
        return null;
    }
}
