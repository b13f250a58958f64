/*
 * Registers this object as the static checker in FavoriteFragmentHelper, which is only set once
 * init() runs, then tells whether an item-action callback is exactly a FavoriteFragment and
 * whether that fragment is in edit mode.
 */
package com.ss.android.application.article.favor.init;

import com.ss.android.application.app.core.init.module.IModuleInitAdapter;
import com.ss.android.application.article.favor.FavoriteFragmentChecker;
import com.ss.android.application.article.favor.FavoriteFragmentHelper;
import com.ss.android.application.article.feed.adapter.ArticleItemActionCallback;
import com.ss.android.application.article.favor.FavoriteFragment;

public class FavorModuleInit implements IModuleInitAdapter, FavoriteFragmentChecker {
    public Object get() {
        return getAdapter();
    }

    @Override
    public void init() {
        FavoriteFragmentHelper.checker = this;
    }

    @Override
    public boolean isFavoriteFragment(ArticleItemActionCallback callback) {
        // Compares exact classes, so a subclass of FavoriteFragment yields false, as does null.
        return (callback != null && (callback.getClass().equals(FavoriteFragment.class)));
    }

    @Override
    public boolean isInEditMode(ArticleItemActionCallback callback) {
        // The checks short-circuit, so isEditMode() is only called after the null, type and
        // exact-class checks pass.
        return callback != null && callback instanceof FavoriteFragment
                && callback.getClass().equals(FavoriteFragment.class)
                && ((FavoriteFragment) callback).isEditMode();
    }

    public IModuleInitAdapter getAdapter() {
        // Both get() and this method return the same instance.
        return this;
    }
}
