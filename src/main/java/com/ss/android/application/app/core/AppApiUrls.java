/*
 * Holds the app's endpoint URLs as string constants. Each one is built from a path by a builder
 * inherited from ApiEndpoints: app, log, monitor or rt-log. Every value is computed once, when the
 * class is initialized, and the fields never change after that. BuzzApiUrls extends this class, so
 * its constants can use the same builders.
 */
package com.ss.android.application.app.core;

import com.ss.android.framework.config.ApiEndpoints;

public class AppApiUrls extends ApiEndpoints {
    public static final String searchUrl = buildAppUrl("/api/830/search");
    public static final String checkAlertUrl = buildAppUrl("/api/830/service/check_alert");
    public static final String feedbackReportUrl = buildAppUrl("/api/830/feedback/report_json");
    public static final String commandAckUrl = buildAppUrl("/api/830/command/ack");
    public static final String feedbackListUrl = buildAppUrl("/api/830/feedback/list");
    public static final String postMessageUrl = buildAppUrl("/api/830/feedback/post_message");
    public static final String setViewedUrl = buildAppUrl("/api/830/feedback/set_viewed");
    public static final String profileHomepageUrl = buildAppUrl("/api/830/user/profile/homepage");
    /**
     * The same monitor settings path appears twice here, once through buildMonitorHttpUrl and once
     * through buildMonitorUrl. The two fields differ only in which builder produced them.
     */
    public static final String appMonitorSettingsUrl = buildMonitorHttpUrl("/monitor/appmonitor/v2/settings");
    public static final String appMonitorSettingsV2Url = buildMonitorUrl("/monitor/appmonitor/v2/settings");
    public static final String pgcDashboardUrl = buildAppUrl("/api/830/pgc/dashboard");
    /**
     * appLogUrl and appLogAltUrl come from the same path and the same builder, so they hold equal
     * strings. appLogV2Url below uses that path with buildRtLogUrl instead.
     */
    public static final String appLogUrl = buildLogUrl("/service/2/app_log/");
    public static final String appLogAltUrl = buildLogUrl("/service/2/app_log/");
    public static final String logSettingsUrl = buildLogUrl("/service/2/log_settings/");
    public static final String deviceRegisterUrl = buildLogUrl("/service/2/device_register/");
    public static final String appAlertCheckUrl = buildAppUrl("/service/2/app_alert_check/");
    public static final String appLogV2Url = buildRtLogUrl("/service/2/app_log/");

    /** The points screens' web pages (mine/tpoints/view), and the points API (TPointsApi). */
    public static final String TASK_LIST_URL = buildAppUrl("/tpoints/page/task_list/");
    /**
     * The points page URLs end with a slash and sit directly under /tpoints/page.
     */
    public static final String INCOME_URL = buildAppUrl("/tpoints/page/income/");
    public static final String TPOINTS_DETAIL_URL = buildAppUrl("/tpoints/page/points_detail/");
    public static final String CASH_DETAIL_URL = buildAppUrl("/tpoints/page/cash_detail/");
    public static final String INVITE_URL = buildAppUrl("/tpoints/page/invite/");
    public static final String INVITE_LIST_URL = buildAppUrl("/tpoints/page/invite_list/");
    public static final String PAYMENT_AUTH_URL = buildAppUrl("/tpoints/page/payment_auth/");
    /**
     * The points API endpoints, unlike the pages above, sit under the /api/830 prefix and have no
     * trailing slash.
     */
    public static final String CASH_OUT_INFO_URL = buildAppUrl("/api/830/tpoints/cash_out_info");
    public static final String CASH_OUT_URL = buildAppUrl("/api/830/tpoints/cash_out");
    public static final String INVITE_INFO_URL = buildAppUrl("/api/830/tpoints/invite_info");
    public static final String TASK_DONE_URL = buildAppUrl("/api/830/tpoints/task/done");
    public static final String PAYMENT_STATUS_URL = buildAppUrl("/api/830/tpoints/payment/status");
    public static final String PAYMENT_UNLINK_URL = buildAppUrl("/api/830/tpoints/payment/unlink");
}
