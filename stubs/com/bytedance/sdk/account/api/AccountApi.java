// Stand-in for the account SDK (no registry serves it): sign-in, bind and verify requests to the app's
// account API, sent through the AccountNetworkClient the app gave AccountSdk.init, on a worker thread.
package com.bytedance.sdk.account.api;

import com.bytedance.sdk.account.api.response.AccountBindResponse;
import com.bytedance.sdk.account.api.response.BaseResponse;
import com.bytedance.sdk.account.api.response.OAuthResponse;
import com.bytedance.sdk.account.api.response.ResponseCallback;
import com.bytedance.sdk.account.model.AccountInfo;
import com.ss.android.AppDependencies;
import com.ss.android.account.AccountSdk;
import com.ss.android.account.AccountSdkBindCallback;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class AccountApi {
    public static final String BASE_URL_PROPERTY = "app.api.base_url";
    static final int TYPE_POST = 1;

    public void loginWithAccessToken(String platformAppId, String platform, String token, long expiresIn,
            Map<String, String> data, final ResponseCallback callback) {
        final Map<String, String> params = tokenParams(platformAppId, platform, token, expiresIn, data);
        new Thread(new Runnable() {
            @Override
            public void run() {
                OAuthResponse response = oauth("/account/login_with_token/", params);
                if (callback != null) {
                    callback.onResponse(response);
                }
            }
        }).start();
    }

    public void bindWithAccessToken(String platformAppId, String platform, String token, long expiresIn,
            Map<String, String> data, final AccountSdkBindCallback callback) {
        final Map<String, String> params = tokenParams(platformAppId, platform, token, expiresIn, data);
        new Thread(new Runnable() {
            @Override
            public void run() {
                OAuthResponse response = oauth("/account/bind_with_token/", params);
                if (callback == null) {
                    return;
                }
                if (response.success) {
                    callback.onBindSuccess(response);
                } else {
                    callback.onBindError(response);
                }
            }
        }).start();
    }

    public void verifyPlatform(final String platform, final ResponseCallback<BaseResponse> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> params = new HashMap<>();
                params.put("platform", platform);
                BaseResponse response = new BaseResponse();
                post("/account/verify_platform/", params, response);
                if (callback != null) {
                    callback.onResponse(response);
                }
            }
        }).start();
    }

    public void bindAccount(final ResponseCallback<AccountBindResponse> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                AccountBindResponse response = new AccountBindResponse();
                post("/account/bind/", new HashMap<String, String>(), response);
                if (callback != null) {
                    callback.onResponse(response);
                }
            }
        }).start();
    }

    private static Map<String, String> tokenParams(String platformAppId, String platform, String token,
            long expiresIn, Map<String, String> data) {
        Map<String, String> params = new HashMap<>();
        if (data != null) {
            params.putAll(data);
        }
        params.put("platform", platform);
        if (platformAppId != null) {
            params.put("platform_app_id", platformAppId);
        }
        if (token != null) {
            params.put("access_token", token);
        }
        params.put("expires_in", String.valueOf(expiresIn));
        return params;
    }

    private static OAuthResponse oauth(String path, Map<String, String> params) {
        OAuthResponse response = new OAuthResponse();
        JSONObject data = post(path, params, response);
        if (response.success && data != null) {
            response.accountInfo = new AccountInfo(data, data.optInt("new_user") == 1);
        }
        return response;
    }

    /** Sends the request and fills success, errorCode and errorMsg; returns the answer's "data". */
    private static JSONObject post(String path, Map<String, String> params, BaseResponse response) {
        AppDependencies dependencies = AccountSdk.getDependencies();
        try {
            String body = dependencies.getAccountClient().executePost(TYPE_POST, baseUrl(dependencies) + path, params);
            JSONObject json = new JSONObject(body);
            JSONObject data = json.optJSONObject("data");
            response.success = "success".equals(json.optString("message"));
            if (!response.success) {
                response.errorCode = data != null ? data.optInt("error_code", -1) : -1;
                response.errorMsg = data != null ? data.optString("description", null) : null;
            }
            return data;
        } catch (Exception e) {
            response.success = false;
            response.errorCode = dependencies.getAccountClient().mapExceptionToErrorCode(dependencies.getContext(), e);
            response.errorMsg = e.getMessage();
            return null;
        }
    }

    private static String baseUrl(AppDependencies dependencies) {
        String base = System.getProperty(BASE_URL_PROPERTY);
        return base != null ? base : "https://" + dependencies.getAppName();
    }
}
