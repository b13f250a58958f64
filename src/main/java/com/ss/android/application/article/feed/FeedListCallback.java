/*
 * Callback that a feed list host implements for loading state, its category, retry, refresh and an
 * emptiness check.
 */
package com.ss.android.application.article.feed;

import com.ss.android.application.article.category.CategoryItem;

public interface FeedListCallback {
    void setLoading(boolean watingResult);

    CategoryItem getCategoryItem();

    void onRetry();

    void onRefresh();

    boolean isEmpty2();
}
