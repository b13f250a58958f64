package com.ss.android.framework.retrofit;

import android.ss.com.antispam.AntiSpamManager;
import android.text.TextUtils;

import com.bytedance.common.utility.Logger2;
import com.bytedance.ttnet_wrapper.TtnetManager;
import com.bytedance.ttnet_wrapper.apiclient.ApiRequest;
import com.bytedance.ttnet_wrapper.apiclient.callback.ApiMonitor;
import com.bytedance.ttnet_wrapper.apiclient.callback.RequestCallback;
import com.bytedance.ttnet_wrapper.apiclient.callback.RequestExecutor;
import com.bytedance.ttnet_wrapper.apiclient.diagnostics.InfoProvider;
import com.bytedance.ttnet_wrapper.apiclient.host.HostInfoProvider;
import com.ss.android.appinfo.AppInfoProvider;
import com.ss.android.application.app.core.BaseApplication;
import com.bytedance.framwork.core.monitor.MonitorEventSender;
import com.ss.android.application.app.core.fps.MonitorReporter;
import com.ss.android.framework.applog.AppLogManager;
import com.ss.android.framework.config.appinfo.AppInfoFactory;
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
     * Callbacks for ttnet: adds common params to app URLs, signs URLs, and flushes the app log.
     */
    public static RequestCallback<ApiRequest> createRequestListener() {
        return new RequestCallback<ApiRequest>() {
            @Override
            public String filterUrl(String url, boolean isApp, Object... objects) {
                // Only app requests get the common query params; other URLs pass through
                // unchanged.
                if (!isApp) {
                    return url;
                }
                HttpUrl.Builder httpUrl = HttpUrl.parse(url).newBuilder();
                BaseApiClient.addCommonParams(httpUrl, url);
                return httpUrl.toString();
            }

            @Override
            public void onRequestSuccess(String url, long duration, ApiRequest request) {

            }

            @Override
            public void onRequestError(String url, Throwable tr, long duration, ApiRequest request) {

            }

            @Override
            public void flushLog() {
                AppLogManager.flush();
            }

            @Override
            public String signUrl(String url, Object... objects) {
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
        };
    }


    public static ApiMonitor<ApiRequest> createMonitor() {
        return new ApiMonitor<ApiRequest>() {
            @Override
            public void monitorApiError(long inQueueTime, long connectTime, String url, String method, ApiRequest request, Throwable error) {
                Logger2.logThrowable("TTNet", "monitorApiError: " + url, error);
                // The status is parsed from the error, using a one-slot array as the
                // out-parameter.
                int statusCode = NetworkServiceHelper.parseStatusCode(error, new String[]{null});
                JSONObject extra = new JSONObject();
                InfoProvider infoProvider = TtnetManager.getInstance().getInfoProvider();
                try {
                    if (error != null && !TextUtils.isEmpty(error.getClass().getName())) {
                        extra.put("ex_name", error.getClass().getName());
                        // The message detail is added only for status 1 with the ex_message_open
                        // switch, or whenever debug_ex_message_open is on.
                        if ((statusCode == 1 && MonitorReporter.isEnabled("ex_message_open")) || MonitorReporter.isEnabled("debug_ex_message_open")) {
                            String exceptionMessage = infoProvider.getExceptionMessage(error);
                            if (!TextUtils.isEmpty(exceptionMessage)) {
                                extra.put("ex_message", exceptionMessage);
                            }
                            String initCronetMsg = infoProvider.getCronetInitError();
                            if (!TextUtils.isEmpty(initCronetMsg)) {
                                extra.put("cronet_init_ex_message", initCronetMsg);
                            }
                        }
                    }
                    // Retry indexes are recorded only when no remote IP was obtained; indexes of 0
                    // or less are skipped.
                    if (request != null && TextUtils.isEmpty(request.getRemoteIp())) {
                        if (request.getContext() != null) {
                            if (request.getContext().getIndex() > 0) {
                                extra.put("index", request.getContext().getIndex());
                            }
                            if (request.getContext().getHttpIndex() > 0) {
                                extra.put("httpIndex", request.getContext().getHttpIndex());
                            }
                        }
                    }
                } catch (Throwable ex) {
                    // do nothing
                }
                NetworkServiceHelper.appendRequestInfo(request, TtnetManager.getInstance().getNetInfo(), extra);

                // Anything outside 2xx or 3xx, including the 0 or 1 codes given for non-HTTP
                // failures, marks the URL failed.
                if (statusCode >= 400 || statusCode < 200) {
                    if (Logger2.isDebugEnabled()) {
                        Logger2.debug("AppConfig", "status = " + statusCode + " tr = " + error.getMessage());
                    }
                    TtnetManager.getInstance().getConfig().reportFailedUrl(url);
                }
                // Downloads are reported only behind their switches, while normal API errors are
                // reported both as an error and as a call.
                if (request != null && request.isDownloadFile()) {
                    if (MonitorReporter.isEnabled("downloadFileError")) {
                        MonitorEventSender.reportError(inQueueTime, connectTime, url, request.getRemoteIp(), method, statusCode, extra);
                    }
                    if (MonitorReporter.isEnabled("downloadFileSuccess")) {
                        MonitorEventSender.reportStatus(inQueueTime, connectTime, url, request.getRemoteIp(), method, statusCode, extra);
                    }
                } else {
                    MonitorEventSender.reportError(inQueueTime, connectTime, url, request.getRemoteIp(), method, statusCode, extra);
                    MonitorEventSender.reportStatus(inQueueTime, connectTime, url, request.getRemoteIp(), method, statusCode, extra);
                }
                // Marked third-party only when the request extra is a ThirdPartyRequestInfo with
                // its flag set.
                boolean isThirdParty = false;
                if (request.getContext().getExtra() instanceof ThirdPartyRequestInfo) {
                    isThirdParty = ((ThirdPartyRequestInfo) request.getContext().getExtra()).thirdParty;
                }

                ApiResult result = new ApiResult();
                result.thirdParty = isThirdParty;
                ApiRequestRecord reportRecord = new ApiRequestRecord("API", url, false, result);
                reportRecord.responseBody = null;
                // The latency reported here is the queue time, not the connect time.
                reportRecord.latency = inQueueTime;
                reportRecord.failure = error;

                ApiSampleReporter.getInstance().report(BaseApplication.getInstance(), reportRecord);

                Logger2.debug("TTNet", "isThirdParty: " + isThirdParty + " " + url);
            }

            @Override
            public void monitorApiOk(long inQueueTime, long connectTime, String url, String method, ApiRequest request) {
                Logger2.debug("TTNet", "monitorApiOk: " + url);
                String[] remoteIp = new String[1];
                JSONObject extra = new JSONObject();
                try {
                    // A config retry is marked when the URL carries config_retry=b.
                    if (url.contains("&config_retry=b")) {
                        extra.put("log_config_retry", 1);
                    }
                    if (TextUtils.isEmpty(remoteIp[0]) && request != null) {
                        remoteIp[0] = request.getRemoteIp();
                        if (request.getContext() != null) {
                            if (request.getContext().getIndex() > 0) {
                                extra.put("index", request.getContext().getIndex());
                            }
                            if (request.getContext().getHttpIndex() > 0) {
                                extra.put("httpIndex", request.getContext().getHttpIndex());
                            }
                        }
                    }
                } catch (Throwable ignore) {
                    //ignore
                }

                NetworkServiceHelper.appendRequestInfo(request, TtnetManager.getInstance().getNetInfo(), extra);

                if (request != null && request.isDownloadFile()) {
                    if (MonitorReporter.isEnabled("downloadFileSuccess")) {
                        MonitorEventSender.reportStatus(inQueueTime, connectTime, url, request.getRemoteIp(), method, 200, extra);
                    }
                } else {
                    MonitorEventSender.reportStatus(inQueueTime, connectTime, url, request.getRemoteIp(), method, 200, extra);
                }

                ApiResult result = new ApiResult();
                // Success records are always marked third-party, unlike the error path, which
                // reads the request extra.
                result.thirdParty = true;
                ApiRequestRecord reportRecord = new ApiRequestRecord("API", url, true, result);
                reportRecord.latency = inQueueTime;
                reportRecord.responseCode = 200;
                reportRecord.responseSize = request.getResponseSize();
                ApiSampleReporter.getInstance().report(BaseApplication.getInstance(), reportRecord);
            }
        };
    }


    public static AppInfoProvider getHostConfig() {
        return AppInfoFactory.getAppInfo();
    }

    /**
     * Returns a null executor on purpose; whatever ttnet does with null applies.
     */
    public static RequestExecutor createNoOpExecutor() {
        return null;
    }
}
