/*
 * Module init hook that only calls init() on the given adapter.
 */
package com.ss.android.application.article.liked;

import com.ss.android.application.app.core.init.module.IModuleInitAdapter;

public class LikedModuleInitializer {
    public void initModule(IModuleInitAdapter routers) {
        routers.init();
    }
}
