package com.ss.android.application.app.core;

import com.ss.android.framework.config.ApiEndpoints;

public class AppApiUrls extends ApiEndpoints {
    public static final String searchUrl = apiUrl("/api/830/search");
    public static final String checkAlertUrl = serviceUrl("/api/830/service/check_alert");
    public static final String feedbackReportUrl = apiUrl("/api/830/feedback/report_json");
    public static final String commandAckUrl = apiUrl("/api/830/command/ack");
    public static final String feedbackListUrl = serviceUrl("/api/830/feedback/list");
    public static final String postMessageUrl = serviceUrl("/api/830/feedback/post_message");
    public static final String setViewedUrl = serviceUrl("/api/830/feedback/set_viewed");
    public static final String profileHomepageUrl = userApiUrl("/api/830/user/profile/homepage");
    public static final String appMonitorSettingsUrl = monitorUrlV2("/monitor/appmonitor/v2/settings");
    public static final String appMonitorSettingsV2Url = monitorUrl("/monitor/appmonitor/v2/settings");
    public static final String pgcDashboardUrl = userApiUrl("/api/830/pgc/dashboard");
    public static final String appLogUrl = serviceLogUrl("/service/2/app_log/");
    public static final String appLogAltUrl = serviceLogUrl("/service/2/app_log/");
    public static final String logSettingsUrl = serviceLogUrl("/service/2/log_settings/");
    public static final String deviceRegisterUrl = serviceLogUrl("/service/2/device_register/");
    public static final String appAlertCheckUrl = serviceUrl("/service/2/app_alert_check/");
    public static final String appLogV2Url = serviceLogUrlV2("/service/2/app_log/");

}
