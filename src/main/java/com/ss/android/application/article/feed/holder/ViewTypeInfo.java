/*
 * Pairs a feed view type number with the holder class that ViewHolderFactory instantiates by
 * reflection for that type.
 */
package com.ss.android.application.article.feed.holder;

import com.ss.android.application.article.feed.FeedItemViewBase;

public class ViewTypeInfo {
    public int viewType;
    public Class<? extends FeedItemViewBase> holderClass;

    public ViewTypeInfo(int type, Class<? extends FeedItemViewBase> clz) {
        viewType = type;
        holderClass = clz;
    }
}
