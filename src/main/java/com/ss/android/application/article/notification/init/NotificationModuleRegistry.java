/*
 * Keeps the notification module's activity classes and filter provider in public static fields,
 * which NotificationModuleInit.init fills. getInstance creates the shared instance on its first
 * call. getNotificationFilters forwards to the stored provider and returns null while no provider
 * is set.
 */
package com.ss.android.application.article.notification.init;

import com.google.gson.JsonObject;

/**
 * 通知模块注册类
 * 用于存储和管理通知模块的静态引用
 */
public class NotificationModuleRegistry implements NotificationFilterProvider {

    /**
     * 通知 Activity 类
     */
    public static Class<?> notificationActivityClass;

    /**
     * 关注列表 Activity 类
     */
    public static Class<?> followListActivityClass;

    /**
     * 通知过滤条件提供者
     */
    public static NotificationFilterProvider filterProvider;

    /**
     * 单例实例
     */
    private static NotificationModuleRegistry instance;

    /**
     * 获取单例实例
     *
     * @return NotificationModuleRegistry 实例
     */
    public static NotificationModuleRegistry getInstance() {
        if (instance == null) {
            instance = new NotificationModuleRegistry();
        }
        return instance;
    }

    /**
     * 获取通知过滤配置
     *
     * @return JsonObject 过滤配置，如果未注册则返回 null
     */
    @Override
    public JsonObject getNotificationFilters() {
        // Because the lookup reads the static field at call time, a provider stored after
        // getInstance still takes effect.
        if (filterProvider != null) {
            return filterProvider.getNotificationFilters();
        }
        return null;
    }
}
