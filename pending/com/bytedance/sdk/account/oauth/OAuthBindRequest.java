/*
 * Sends an OAuth bind request to the host's bind URL and turns the reply into an OAuthResponse.
 * create builds the request config through AccountApi.createOAuthRequest, and BaseRequest runs it.
 * During the run, onSuccess and onError fill the shared BindResult field. createResponse then
 * delegates to buildResponse, which copies either the account info or the error details from that
 * field. After the response is built, onResult logs a "passport_oauth_bind_click" event.
 */
package com.bytedance.sdk.account.oauth;

import android.content.Context;

import com.bytedance.sdk.account.api.response.BaseResponse;
import com.bytedance.sdk.account.api.response.OAuthResponse;
import com.bytedance.sdk.account.api.response.ResponseCallback;
import com.bytedance.sdk.account.api.config.HostConfig;
import com.bytedance.sdk.account.network.RequestConfig;
import com.bytedance.sdk.account.network.ResponseState;
import com.bytedance.sdk.account.event.EventLogger;
import com.bytedance.sdk.account.request.AccountApi;
import com.bytedance.sdk.account.request.BaseRequest;

import java.util.Map;

import org.json.JSONObject;

public class OAuthBindRequest extends BaseRequest {
    public static class BindResult extends AuthResult {
    }

    /**
     * Filled by the parse callbacks during the request and read afterwards by buildResponse, so
     * both must act on the same instance.
     */
    private BindResult response = new BindResult();

    @Override
    public void onResult(BaseResponse result) {
        // The cast holds because the result passed here is the one produced by createResponse,
        // which here is always an OAuthResponse.
        reportBindClick((OAuthResponse) result);
    }

    @Override
    protected BaseResponse createResponse(boolean success, ResponseState state) {
        return buildResponse(success, state);
    }

    private OAuthBindRequest(Context context, RequestConfig config, ResponseCallback<OAuthResponse> callback) {
        super(context, config, callback);
    }

    public static OAuthBindRequest create(Context context, String platform, String scope, String uid, String token, Map params, ResponseCallback<OAuthResponse> callback) {
        RequestConfig config = AccountApi.createOAuthRequest(scope, uid, token, null, null, platform, params).url(HostConfig.getBindUrl()).build();
        return new OAuthBindRequest(context, config, callback);
    }

    protected OAuthResponse buildResponse(boolean success, ResponseState state) {
        OAuthResponse resp = AccountApi.ResponseParser.toResponse(response, success, 0);

        if (success) {
            resp.accountInfo = response.accountInfo;
        } else {
            resp.errorCode = response.errorCode;
            // The user-facing message comes from the parsed description, not from the errorMessage
            // field.
            resp.errorMessage = response.description;
        }
        return resp;
    }

    @Override
    protected void onError(JSONObject dataObject, JSONObject rawObject) {
        AccountApi.ResponseParser.parseError(response, dataObject);
    }

    @Override
    protected void onSuccess(JSONObject rawObject, JSONObject dataObject) throws Exception {
        AccountApi.ResponseParser.parseSuccess(rawObject, dataObject, response);
    }

    public void reportBindClick(OAuthResponse response) {
        String event = "passport_oauth_bind_click";
        // The platform is read back from the request config rather than stored separately, so the
        // event reports whatever value the config carries.
        String platform = this.config.getParam("platform");
        String scene = "auth_bind";

        EventLogger.logEventForCallback(event, platform, scene, response, this.callbackRef);
    }
}
