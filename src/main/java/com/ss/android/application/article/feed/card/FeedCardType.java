/*
 * Pairs a numeric feed card type with the view holder class used for that type.
 */
package com.ss.android.application.article.feed.card;

public class FeedCardType {

    public int type;
    public Class<? extends FeedCardViewHolder> holderClass;

    public FeedCardType(int type, Class<? extends FeedCardViewHolder> holderClass) {

        this.type = type;
        this.holderClass = holderClass;
    }
}
