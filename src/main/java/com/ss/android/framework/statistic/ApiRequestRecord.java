/*
 * Describes one API request for sampling. On top of the base request info, it holds the response,
 * failure, latency and retry details. It turns these into a success verdict and a JSON record for
 * the event log. isSuccess and toJson apply the same rule: a transport success plus either an
 * API-level success parsed from the body or a third-party request. toJson adds latency and size
 * for successes, and otherwise a failure classification with the device's network state.
 */
package com.ss.android.framework.statistic;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.application.app.imagecache.HttpRequestInfo;
import com.ss.android.framework.config.AppConfigModel;
import com.ss.android.framework.page.ForegroundMonitor;
import com.ss.android.framework.retrofit.ApiResult;
import com.ss.android.framework.retrofit.BaseApiClient;
import com.ss.android.framework.retrofit.NetModelPref;
import com.ss.android.framework.setting.SettingsManager;
import com.ss.android.network.api.AbsApiThread;
import com.ss.android.network.utils.NetworkServiceHelper;
import com.ss.android.utils.kit.string.StringUtils;

import org.json.JSONObject;

public class ApiRequestRecord extends HttpRequestInfo {
    public ApiResult retryInfo;
    /**
     * Read from settings when the record is built, not when it is serialized.
     */
    public boolean httpsEnabled = !SettingsManager.getInstance().getUseHttp();
    public String staticDns;
    public String responseBody;
    public int responseCode;
    public long responseSize;
    public Throwable failure;
    public long latency;

    public ApiRequestRecord(String endpoint, String url, boolean succeeded,
                            ApiResult retryInfo) {
        super(endpoint, url, succeeded);
        this.retryInfo = retryInfo;
        // Resolved once at construction; null when no resolver is set or the host is null, and
        // String.valueOf turns a null lookup result into the text null.
        staticDns = BaseApiClient.dnsResolver != null && host != null
                ? String.valueOf(BaseApiClient.dnsResolver.lookup(host)) : null;
    }

    @Override
    public boolean isSuccess() {
        boolean apiSuccess = false;
        try {
            if (!StringUtils.isEmpty(responseBody)) {
                // A missing or unparsable body leaves apiSuccess false, so in that case only a
                // third-party request can count as a success.
                apiSuccess = AbsApiThread.isApiSuccess(new JSONObject(responseBody));
            }
        } catch (Exception e) {
            // ignore
        }
        return this.succeeded && (apiSuccess || this.retryInfo.thirdParty);
    }

    @Override
    public JSONObject toJson() {
        try {
            JSONObject record = new JSONObject();
            record.put("HTTP Endpoint", this.endpoint);
            record.put("HTTP Host", this.host);
            record.put("HTTP Path", this.path);
            record.put("HTTP Scheme", this.scheme);
            // Example: net SDK type 1 gives 4 whatever the scheme; otherwise an HTTPS-enabled
            // record gives 2 and an HTTP one gives 1.
            if (NetModelPref.getNetSdkType() == 1) {
                record.put("Get Domain Version", 4);
            } else {
                record.put("Get Domain Version", this.httpsEnabled ? 2 : 1);
            }
            record.put("HTTPS Retry Http", this.retryInfo.success);
            String exceptionChain =
                    NetworkServiceHelper.buildExceptionChain(retryInfo.exception,
                            AppConfigModel.getInstance().httpExceptionDepth.getValue().intValue());
            record.put("HTTP Retry Exception", exceptionChain);
            record.put("HTTP Response Code", this.responseCode);
            record.put("Static DNS", this.staticDns);
            record.put("Background", ForegroundMonitor.getInstance().isBackground());

            boolean apiSuccess = false;
            long responseSize = this.responseSize;
            try {
                if (!StringUtils.isEmpty(responseBody)) {
                    // The UTF-8 byte length of a non-empty body replaces the stored size, so two
                    // ASCII characters plus one two-byte character count as 4. This runs before
                    // parsing, so it holds even for a body that is not JSON.
                    responseSize = responseBody.getBytes("UTF-8").length;
                    apiSuccess = AbsApiThread.isApiSuccess(new JSONObject(responseBody));
                }
            } catch (Exception e) {
                // ignore
            }
            if (succeeded && (apiSuccess || this.retryInfo.thirdParty)) {
                // Upload latency, response size, status code of successful requests.
                record.put("HTTP Latency", latency / 1000.0);
                record.put("HTTP Response Size", responseSize);
            } else {
                // Checked before the failure field, so a transport success whose body is not an
                // API success counts as a data failure whatever failure holds. A transport failure
                // with a null failure gets no failure type, only the network state below.
                if (this.succeeded && !apiSuccess) {
                    record.put("HTTP Failure Type", "Response Data");
                } else if (NetworkServiceHelper.isHttpResponseException(this.failure)) {
                    // Upload failure status code.
                    record.put("HTTP Failure Type", "HTTP");
                    record.put("HTTP Status", NetworkServiceHelper.getHttpStatusCode(this.failure));
                } else if (this.failure != null) {
                    // Upload network failure type and exception name.
                    record.put("HTTP Failure Type", "Network");
                    record.put("Network Failure Exception", this.failure.getClass()
                            .getSimpleName());
                    record.put("Network Failure Type", this.failure.getMessage());
                    Throwable cause = this.failure.getCause();
                    // A cause that is an Error, or no cause at all, adds no cause field.
                    if (cause instanceof Exception) {
                        record.put("Network Failure Cause", cause.getClass().getSimpleName());
                    }
                }
                ConnectivityManager c =
                        (ConnectivityManager) BaseApplication.getInstance().getSystemService
                                (Context.CONNECTIVITY_SERVICE);
                final NetworkInfo info = c.getActiveNetworkInfo();
                // 新增Android网络可用状态和是否已经连接字段，上报字段名称为“Network is Available”和“Network is Connected”，都是bool值
                record.put("Network is Available", info != null && info.isAvailable());
                record.put("Network is Connected", info != null && info.isConnected());
            }
            return record;
        } catch (Exception e) {
            // ignore
        }
        // Any exception while building the record gives null, which reportSample treats as nothing
        // to report.
        return null;
    }
}
