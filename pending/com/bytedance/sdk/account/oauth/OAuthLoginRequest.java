/*
 * Sends an OAuth login request to the host's login URL and builds an OAuthResponse from the parsed
 * reply. create passes platform, scope, uid, token and extras to AccountApi.createOAuthRequest and
 * builds the config. When BaseRequest runs the request, onSuccess or onError fills the LoginResult
 * field through AccountApi.ResponseParser. buildResponse then copies the account info on success,
 * or the error code and description on failure. Once the response exists, onResult records a
 * "passport_oauth_login_click" event. This event logging runs before the result is posted to the
 * callback.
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

public class OAuthLoginRequest extends BaseRequest {
    public static class LoginResult extends AuthResult {
    }

    /**
     * State shared between the parse callbacks, which write it, and buildResponse, which reads it
     * after the network call finishes.
     */
    private LoginResult response = new LoginResult();

    @Override
    public void onResult(BaseResponse result) {
        // The result passed here always comes from createResponse and therefore from
        // buildResponse, so the cast to OAuthResponse matches.
        reportLoginClick((OAuthResponse) result);
    }

    @Override
    protected BaseResponse createResponse(boolean success, ResponseState state) {
        return buildResponse(success, state);
    }


    //v-----------------#创建#------------------------

    private OAuthLoginRequest(Context context, RequestConfig config, ResponseCallback<OAuthResponse> callback) {
        super(context, config, callback);
    }

    public static OAuthLoginRequest create(Context context
            , String platform
            , String scope
            , String uid
            , String token
            , Map<String, String> extras
            , ResponseCallback<OAuthResponse> callback) {
        RequestConfig config = AccountApi
                .createOAuthRequest(scope, uid, token, null, null, platform, extras)
                .url(HostConfig.getLoginUrl())
                .build();

        return new OAuthLoginRequest(context, config, callback);
    }
    //^-----------------#创建#------------------------

    //v-----------------#计算返回#------------------------
    protected OAuthResponse buildResponse(boolean success, ResponseState state) {
        // Unlike the bind request, this builds the OAuthResponse directly instead of going through
        // ResponseParser.toResponse.
        OAuthResponse resp = new OAuthResponse(success, 1);

        if (success) {
            resp.accountInfo = response.accountInfo;
        } else {
            resp.errorCode = response.errorCode;
            // The error text comes from the server description, so errorMessage stays empty if the
            // reply had no description.
            resp.errorMessage = response.description;
        }
        return resp;
    }
    //^-----------------#计算返回#------------------------

    //v-----------------#埋点#------------------------
    public void reportLoginClick(OAuthResponse response) {

        String event = "passport_oauth_login_click";
        // Platform comes from the config parameters set up in create, keeping the event consistent
        // with what was sent.
        String platform = this.config.getParam("platform");
        String scene = "login";

        EventLogger.logEventForCallback(event, platform, scene, response, this.callbackRef);
    }
    //^-----------------#埋点#------------------------

    //v-----------------#解析#------------------------
    @Override
    protected void onError(JSONObject dataObject, JSONObject rawObject) {
        AccountApi.ResponseParser.parseError(response, dataObject);
    }

    @Override
    protected void onSuccess(JSONObject rawObject, JSONObject dataObject) throws Exception {
        // The raw object is passed along with data so the parser can read top-level fields as
        // well.
        AccountApi.ResponseParser.parseSuccess(rawObject, dataObject, response);
    }
    //^-----------------#解析#------------------------
}
