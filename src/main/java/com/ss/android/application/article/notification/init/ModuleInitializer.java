/*
 * Runs a module's setup by calling init on the IModuleInitAdapter it is given.
 */
package com.ss.android.application.article.notification.init;

import com.ss.android.application.app.core.init.module.IModuleInitAdapter;

/**
 * 模块初始化器
 */
public class ModuleInitializer {

    /**
     * 初始化模块适配器
     *
     * @param module 模块初始化适配器
     */
    public void init(IModuleInitAdapter module) {
        module.init();
    }
}
