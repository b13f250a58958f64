/*
 * Two questions about a list callback: whether it is the favorites list and whether it is editing.
 * FavoriteFragmentHelper forwards to an implementation of this interface.
 */
package com.ss.android.application.article.favor;

import com.ss.android.application.article.feed.adapter.ArticleItemActionCallback;

public interface FavoriteFragmentChecker {
    boolean isFavoriteFragment(ArticleItemActionCallback fragment);

    boolean isInEditMode(ArticleItemActionCallback fragment);
}
