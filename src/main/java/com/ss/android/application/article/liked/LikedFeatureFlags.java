package com.ss.android.application.article.liked;

import com.ss.android.application.article.feed.adapter.ArticleItemActionCallback;

/**
 * Favorites are always off; the callback is ignored.
 */
public class LikedFeatureFlags {

    public static Class<?> targetClass;

    public static boolean isFavoriteEnabled(ArticleItemActionCallback callback) {
        return false;
    }
}
