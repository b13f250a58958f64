package com.ss.android.application.article.feed.listener;

/**
 * Feed data filter identified by a key.
 */
public interface FeedFilter {

    /**
     * Identity of the filter; matchesKey compares a given key against it.
     */
    String getKey();
    boolean matchesKey(String key);
    boolean isLoaded();
    boolean isEnabled();
}
