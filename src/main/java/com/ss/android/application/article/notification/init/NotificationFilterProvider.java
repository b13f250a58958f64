package com.ss.android.application.article.notification.init;

import com.google.gson.JsonObject;

/**
 * 通知过滤条件提供者接口
 */
public interface NotificationFilterProvider {

    /**
     * 获取通知过滤配置
     *
     * @return 通知过滤的 JSON 配置
     */
    JsonObject getNotificationFilters();
}
