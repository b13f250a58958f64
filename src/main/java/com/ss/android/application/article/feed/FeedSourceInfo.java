/*
 * Reports a feed source's type and name.
 */
package com.ss.android.application.article.feed;

public interface FeedSourceInfo {

    public int getSourceType();

    public String getSourceName();
}
