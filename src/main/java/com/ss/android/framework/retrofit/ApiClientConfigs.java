package com.ss.android.framework.retrofit;

import android.ss.com.antispam.AntiSpamManager;
import android.text.TextUtils;

import com.bytedance.common.utility.Logger;
import com.bytedance.ttnet_wrapper.TtnetManager;
import com.bytedance.ttnet_wrapper.apiclient.ApiResponse;
import com.bytedance.ttnet_wrapper.apiclient.callback.ApiCallback;
import com.bytedance.ttnet_wrapper.apiclient.diagnostics.InfoProvider;
import com.bytedance.ttnet_wrapper.apiclient.host.HostInfoProvider;
import com.ss.android.appinfo.AppInfoProvider;
import com.ss.android.application.app.core.BaseApplication;
import com.bytedance.framwork.core.monitor.MonitorEventSender;
import com.ss.android.application.app.core.fps.MonitorReporter;
import com.ss.android.framework.applog.AppLogManager;
import com.ss.android.framework.retrofit.config.ApiClientConfig;
import com.ss.android.framework.statistic.ApiRequestRecord;
import com.ss.android.framework.statistic.ApiSampleReporter;
import com.ss.android.network.utils.NetworkServiceHelper;

import okhttp3.HttpUrl;

import org.json.JSONObject;

public class ApiClientConfigs {
    public static HostInfoProvider createRequestHelper() {
        return new ApiClientConfig();
    }

    public static boolean isSsrEnabled() {
        return true;
    }

    /**
     * Callbacks for ttnet: adds common params to app URLs, signs URLs, flushes the app log when a
     * request starts, and hands each finished request to the monitor.
     */
    public static ApiCallback<ApiResponse> createRequestListener() {
        return new ApiCallback<ApiResponse>() {
            @Override
            public String formatUrl(String url, Object... objects) {
                // The signing form hands the request's arguments in as an array.
                if (objects != null && objects.length > 0 && objects[0] instanceof Object[]) {
                    return signUrl(url, objects);
                }
                // Only app requests (the first argument true) get the common query params; other
                // URLs pass through unchanged.
                boolean isApp = objects != null && objects.length > 0 && Boolean.TRUE.equals(objects[0]);
                if (!isApp) {
                    return url;
                }
                HttpUrl.Builder httpUrl = HttpUrl.parse(url).newBuilder();
                BaseApiClient.addCommonParams(httpUrl, url);
                return httpUrl.toString();
            }

            @Override
            public void onSuccess(String url, long duration, ApiResponse response) {
                monitorApiOk(duration, 0, url, null);
            }

            @Override
            public void onFailure(String url, Throwable tr, long duration, ApiResponse response) {
                monitorApiError(duration, 0, url, null, tr);
            }

            @Override
            public void onStart() {
                AppLogManager.flush();
            }
        };
    }

    /** Signs a URL with the anti-spam signature. */
    public static String signUrl(String url, Object... objects) {
        try {
            // Expects the first vararg to be an Object array holding the map; any mismatch
            // or signing error returns the URL unsigned.
            Object flatMap = ((Object[]) objects[0])[0];
            AntiSpamManager antiSpamManager = AntiSpamManager.getInstance(BaseApplication.getInstance());
            return antiSpamManager.signUrl(url, false, BaseApplication.getInstance(), 1, flatMap);
        } catch (Exception e) {
            return url;
        }
    }

    /**
     * Reports a failed request to the monitor and the API sampler. ttnet hands over no request
     * details (remote IP, retry indexes, extra), so the IP is empty and the call counts as the
     * app's own.
     */
    static void monitorApiError(long inQueueTime, long connectTime, String url, String method, Throwable error) {
        Logger.logThrowable("TTNet", "monitorApiError: " + url, error);
        // The status is parsed from the error, using a one-slot array as the
        // out-parameter.
        int statusCode = NetworkServiceHelper.getErrorCode(error, new String[]{null});
        JSONObject extra = new JSONObject();
        InfoProvider infoProvider = TtnetManager.getInstance().getInfoProvider();
        try {
            if (error != null && !TextUtils.isEmpty(error.getClass().getName())) {
                extra.put("ex_name", error.getClass().getName());
                // The message detail is added only for status 1 with the ex_message_open
                // switch, or whenever debug_ex_message_open is on.
                if ((statusCode == 1 && MonitorReporter.isEnabled("ex_message_open")) || MonitorReporter.isEnabled("debug_ex_message_open")) {
                    String exceptionMessage = infoProvider.getErrorMessage(error);
                    if (!TextUtils.isEmpty(exceptionMessage)) {
                        extra.put("ex_message", exceptionMessage);
                    }
                }
            }
        } catch (Throwable ex) {
            // do nothing
        }

        // Anything outside 2xx or 3xx, including the 0 or 1 codes given for non-HTTP
        // failures, is logged as a failed URL.
        if (statusCode >= 400 || statusCode < 200) {
            if (Logger.isDebugEnabled()) {
                Logger.debug("AppConfig", "status = " + statusCode + " tr = " + (error != null ? error.getMessage() : null));
            }
        }
        // API errors are reported both as an error and as a call.
        MonitorEventSender.reportError(inQueueTime, connectTime, url, "", method, statusCode, extra);
        MonitorEventSender.reportStatus(inQueueTime, connectTime, url, "", method, statusCode, extra);

        ApiResult result = new ApiResult();
        result.thirdParty = false;
        ApiRequestRecord reportRecord = new ApiRequestRecord("API", url, false, result);
        reportRecord.responseBody = null;
        // The latency reported here is the queue time, not the connect time.
        reportRecord.latency = inQueueTime;
        reportRecord.failure = error;

        ApiSampleReporter.getInstance().reportSample(BaseApplication.getInstance(), reportRecord);
    }

    /** Reports a finished request to the monitor and the API sampler. */
    static void monitorApiOk(long inQueueTime, long connectTime, String url, String method) {
        Logger.debug("TTNet", "monitorApiOk: " + url);
        JSONObject extra = new JSONObject();
        try {
            // A config retry is marked when the URL carries config_retry=b.
            if (url.contains("&config_retry=b")) {
                extra.put("log_config_retry", 1);
            }
        } catch (Throwable ignore) {
            //ignore
        }

        MonitorEventSender.reportStatus(inQueueTime, connectTime, url, "", method, 200, extra);

        ApiResult result = new ApiResult();
        // Success records are always marked third-party, unlike the error path.
        result.thirdParty = true;
        ApiRequestRecord reportRecord = new ApiRequestRecord("API", url, true, result);
        reportRecord.latency = inQueueTime;
        reportRecord.responseCode = 200;
        ApiSampleReporter.getInstance().reportSample(BaseApplication.getInstance(), reportRecord);
    }

    public static AppInfoProvider getHostConfig() {
        return com.ss.android.framework.app.info.AppInfoProvider.getInstance();
    }
}
