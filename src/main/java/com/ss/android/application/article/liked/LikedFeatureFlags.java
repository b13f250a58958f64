package com.ss.android.application.article.liked;

import com.ss.android.application.article.feed.adapter.ArticleItemActionCallback;

/**
 * Whether the callback is the liked list's fragment (targetClass, set by LikedModuleInit).
 */
public class LikedFeatureFlags {

    public static Class<?> targetClass;

    public static boolean isFavoriteEnabled(ArticleItemActionCallback callback) {
        return callback != null && callback.getClass().equals(targetClass);
    }
}
