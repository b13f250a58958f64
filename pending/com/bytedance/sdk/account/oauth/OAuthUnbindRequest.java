/*
 * Asks the host's unbind URL to remove the link for one platform and reports the outcome as a
 * plain BaseResponse. The config carries only the "platform" parameter. Success needs no parsing,
 * so onSuccess does nothing. On failure, AccountApi.parseError fills the UnbindError field, and
 * createResponse copies its code and description. onResult logs a "passport_oauth_unbind_click"
 * event with the callback's extra parameters.
 */
package com.bytedance.sdk.account.oauth;

import android.content.Context;

import com.bytedance.sdk.account.api.response.BaseResponse;
import com.bytedance.sdk.account.api.response.ResponseCallback;
import com.bytedance.sdk.account.api.config.HostConfig;
import com.bytedance.sdk.account.network.RequestConfig;
import com.bytedance.sdk.account.network.ResponseState;
import com.bytedance.sdk.account.event.EventLogger;
import com.bytedance.sdk.account.request.AccountApi;
import com.bytedance.sdk.account.request.BaseRequest;

import org.json.JSONObject;

public class OAuthUnbindRequest extends BaseRequest<BaseResponse> {
    public static class UnbindError extends AuthError {
    }

    /**
     * Only read when the request fails; it stays at its defaults when the server reports success.
     */
    UnbindError response = new UnbindError();

    private OAuthUnbindRequest(Context context, RequestConfig config, ResponseCallback<BaseResponse> callback) {
        super(context, config, callback);
    }

    public static OAuthUnbindRequest create(Context context
            , String platform
            , ResponseCallback<BaseResponse> callback) {
        RequestConfig config = new RequestConfig.RequestConfigBuilder()
                .param("platform", platform)
                .url(HostConfig.getUnbindUrl())
                .build();

        OAuthUnbindRequest request = new OAuthUnbindRequest(context, config, callback);
        return request;
    }

    @Override
    public void onResult(BaseResponse response) {
        String event = "passport_oauth_unbind_click";
        String platform = this.config.getParam("platform");
        String scene = "auth_unbind";

        EventLogger.logEventForCallback(event, platform, scene, response, this.callbackRef);
    }

    @Override
    protected BaseResponse createResponse(boolean success, ResponseState state) {
        // The success path returns a bare response with no payload, since there is nothing to
        // carry back.
        BaseResponse resp = new BaseResponse(success, 2);
        if (!success) {
            resp.errorCode = response.errorCode;
            resp.errorMessage = response.description;
        }
        return resp;
    }

    @Override
    protected void onError(JSONObject dataObject, JSONObject rawObject) {
        // Unlike login and bind, error parsing here also receives the raw object.
        AccountApi.parseError(response, dataObject, rawObject);
    }

    @Override
    protected void onSuccess(JSONObject rawObject, JSONObject dataObject) throws Exception {
        //nothing to do
    }
}
