/*
 * Module initializer for search: init registers SearchActivity in SearchActivityHolder and starts
 * loading trending words through SearchTrendWordManager, and get returns this same instance.
 */
package com.ss.android.application.app.search.init;

import com.ss.android.application.app.core.init.module.IModuleInitAdapter;
import com.ss.android.application.app.search.SearchActivityHolder;
import com.ss.android.application.app.search.SearchTrendWordManager;
import com.ss.android.application.app.search.view.SearchActivity;

public class SearchModuleInit implements IModuleInitAdapter {
    @Override
    public IModuleInitAdapter get() {
        return this;
    }

    @Override
    public void init() {
        SearchActivityHolder.activityClass = SearchActivity.class;
        SearchTrendWordManager.INSTANCE.loadSearchTrending();
    }
}
