/*
 * Connects the notification module to NotificationModuleRegistry and also serves as its filter
 * provider. init stores the notification and follow-list activity classes and this object in the
 * registry's static fields, so the registry returns null for these until init has run. get returns
 * this same instance. createFragment builds a new NotificationFragment on every call. Filter
 * lookups go to NotificationPresenter.buildFilters.
 */
package com.ss.android.application.article.notification.init;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.ss.android.application.app.core.init.module.IModuleInitAdapter;
import com.ss.android.application.article.notification.epoxy.detail.FollowListActivity;
import com.ss.android.application.article.notification.epoxy.list.NotificationActivity;
import com.ss.android.application.article.notification.epoxy.list.NotificationFragment;
import com.ss.android.application.article.notification.epoxy.list.NotificationPresenter;

/**
 * 通知模块初始化适配器
 */
public class NotificationModuleInit implements IModuleInitAdapter, NotificationFilterProvider {

    @Override
    public IModuleInitAdapter get() {
        return this;
    }

    @Override
    public void init() {
        // 注册通知模块的 Activity 类
        NotificationModuleRegistry.notificationActivityClass = NotificationActivity.class;
        NotificationModuleRegistry.followListActivityClass = FollowListActivity.class;
        // 注册 NotificationFilterProvider
        NotificationModuleRegistry.filterProvider = this;
    }

    /**
     * 创建通知 Fragment
     *
     * @return 新创建的 NotificationFragment 实例
     */
    public Fragment createFragment() {
        return new NotificationFragment();
    }

    @Override
    public JsonObject getNotificationFilters() {
        return NotificationPresenter.buildFilters();
    }
}
