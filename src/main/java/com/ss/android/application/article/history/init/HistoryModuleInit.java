/*
 * Registers HistoryArticleFragment as the fragment class HistoryTypeChecker uses when init runs.
 * get and getAdapter both return this same instance as the module adapter.
 */
package com.ss.android.application.article.history.init;

import com.ss.android.application.app.core.init.module.IModuleInitAdapter;
import com.ss.android.application.article.history.HistoryArticleFragment;
import com.ss.android.application.article.history.HistoryTypeChecker;

public class HistoryModuleInit implements IModuleInitAdapter {

    public Object get() {
        return getAdapter();
    }

    @Override
    public void init() {
        HistoryTypeChecker.sFragmentClass = HistoryArticleFragment.class;
    }

    public IModuleInitAdapter getAdapter() {
        return this;
    }
}
