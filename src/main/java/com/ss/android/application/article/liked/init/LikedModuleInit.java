/*
 * Registers LikedArticleFragment as LikedFeatureFlags.targetClass when the module is initialised;
 * get returns this same object, so the adapter is its own initializer.
 */
package com.ss.android.application.article.liked.init;

import com.ss.android.application.app.core.init.module.IModuleInitAdapter;
import com.ss.android.application.article.liked.LikedArticleFragment;
import com.ss.android.application.article.liked.LikedFeatureFlags;

public class LikedModuleInit implements IModuleInitAdapter {
    @Override
    public IModuleInitAdapter get() {
        return this;
    }

    @Override
    public void init() {
        LikedFeatureFlags.targetClass = LikedArticleFragment.class;
    }
}
