/*
 * Links a view type to the listener that FeedViewHolderFactory attaches to holders of that type.
 */
package com.ss.android.application.article.feed.holder2;

public class ViewHolderConfig {
    public int viewType;
    public boolean enabled;
    public OnViewBoundListener listener;
}
