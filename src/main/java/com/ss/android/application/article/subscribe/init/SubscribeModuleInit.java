/*
 * Registers the two subscribe activity classes in ClassRefs and then runs
 * SubscribeInitializer.init(), so those class references are already set when the initializer
 * runs. get() returns this same adapter instance.
 */
package com.ss.android.application.article.subscribe.init;

import com.ss.android.application.app.core.init.module.IModuleInitAdapter;
import com.ss.android.application.article.subscribe.ClassRefs;
import com.ss.android.application.article.subscribe.SubscribeCategoryListActivity;
import com.ss.android.application.article.subscribe.SubscribeInitializer;
import com.ss.android.application.article.subscribe.SubscribeSourceListActivity;

public class SubscribeModuleInit implements IModuleInitAdapter {
    @Override
    public void init() {
        ClassRefs.firstClass = SubscribeSourceListActivity.class;
        ClassRefs.secondClass = SubscribeCategoryListActivity.class;

        SubscribeInitializer.init();
    }

    @Override
    public IModuleInitAdapter get() {
        return this;
    }
}
