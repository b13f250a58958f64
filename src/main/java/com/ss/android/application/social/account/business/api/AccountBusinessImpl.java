/*
 * Bridges the app's account flows to the account SDK and to the app's own API threads. Token
 * logins and binds go through loginWithStats. It normalises the token and expiry, calls the SDK's
 * bind or login endpoint, and turns the asynchronous response into AuthProgressListener calls plus
 * a login-result report. fetchUserInfo and bindPlatformWithStats instead start a UserInfoThread.
 * Every SDK-backed method first calls ensureSdkInitialized, because the SDK needs its dependencies
 * (context, app name, and a network client routed through SsoHandlerBusiness) before any API
 * object is used.
 */
package com.ss.android.application.social.account.business.api;

import android.content.Context;
import android.text.TextUtils;

import com.bytedance.sdk.account.AccountNetworkClient;
import com.bytedance.sdk.account.api.AccountApi;
import com.bytedance.sdk.account.api.response.AccountBindResponse;
import com.bytedance.sdk.account.api.response.BaseResponse;
import com.bytedance.sdk.account.api.response.OAuthResponse;
import com.bytedance.sdk.account.api.response.ResponseCallback;
import com.bytedance.sdk.account.impl.AccountApiFactory;
import com.bytedance.sdk.account.model.AccountInfo;
import com.google.gson.Gson;
import com.ss.android.AppDependencies;
import com.ss.android.account.AccountSdk;
import com.ss.android.account.AccountSdkBindCallback;
import com.ss.android.application.social.account.delegate.sso.SsoHandlerBusiness;
import com.ss.android.application.social.account.business.callback.AuthCallback;
import com.ss.android.application.social.account.business.callback.AuthProgressListener;
import com.ss.android.application.social.account.client.email.view.EmailLoginTask;
import com.ss.android.coremodel.PlatformItem;
import com.ss.android.framework.statistic.context.EventParams;

import org.apache.http.client.HttpResponseException;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

public class AccountBusinessImpl implements AccountBusinessListener {

    @Override
    public void fetchUserInfo(final Context context, String platform, int id, int newPlatform, Boolean mIsNewUser,
                              AuthProgressListener listener) {
        // Runs the thread in fetch mode: it only reads the current user's info and reports to
        // listener, and no login-result event is sent.
        new UserInfoThread(context, platform, id, newPlatform, mIsNewUser, listener).start();
    }

    @Override
    public void bindPlatformWithStats(Context context, EventParams extra, int id, String platform,
                                      String accessToken, String accessTokenSecret, String expiresIn,
                                      String uid, int newPlatform, String way, int subscribeNewsletter,
                                      String verificationCode, AuthProgressListener listener) {
        // Runs the thread in binding mode, where it sends the token to the connect endpoint and
        // reports the outcome both to listener and through reportLoginResult.
        new UserInfoThread(context, extra, id, platform, accessToken, accessTokenSecret, expiresIn, uid,
                newPlatform, way, subscribeNewsletter, verificationCode, listener).start();
    }

    @Override
    public void loginWithStats(Context context, EventParams extra, String platformAppId, int id, String platform,
                               String accessToken, String accessTokenSecret, String expiresIn, String uid,
                               int newPlatform, final String way, int subscribeNewsletter, String verificationCode, final AuthProgressListener listener) {
        ensureSdkInitialized(context);

        AccountApi client = AccountApiFactory.getAccountApi(context);
        long seconds = 0;
        try {
            // An expiry that is null, blank or not a number falls back to 0 seconds because the
            // exception is swallowed; " 3600 " becomes 3600 after trim.
            seconds = Long.valueOf(expiresIn.trim());
        } catch (Exception ex) {
        }

        String tokenSecret;
        String token;

        // google sends its token as the secret
        if ("google".equalsIgnoreCase(platform)) {
            // For google the plain token is null, so the SDK receives the token only through the
            // access_token_secret entry built below.
            tokenSecret = accessToken;
            token = null;
        } else {
            token = accessToken;
            tokenSecret = accessTokenSecret;
        }
        Map<String, String> data = null;
        // The extra map is created only when there is a secret, so a non-google platform without a
        // secret passes null data to the SDK.
        if (!TextUtils.isEmpty(tokenSecret)) {
            data = new HashMap<>();
            data.put("access_token_secret", tokenSecret);
        }
        // Only the exact, case-sensitive way "bind" uses the SDK bind call; any other value,
        // including null, performs a login.
        if ("bind".equals(way)) {
            client.bindWithAccessToken(platformAppId, platform, token, seconds, data, new AccountSdkBindCallback() {
                @Override
                public void onBindError(OAuthResponse oAuthResponse) {
                    if (listener != null && oAuthResponse != null) {
                        // The SDK error code is passed through unchanged as the progress status.
                        listener.onProgress(oAuthResponse.errorCode, id);
                        UserInfoThread.reportLoginResult(false, oAuthResponse.errorMsg, oAuthResponse.errorCode, extra);

                    }
                }

                @Override
                public void onBindConflict(OAuthResponse oAuthResponse, String accessToken, String accessTokenSecret, String userInfo) {
                    if (listener != null) {
                        // A conflict is reported with status 111, the same code UserInfoThread
                        // sets when the server answers connect_switch in binding mode.
                        listener.onProgress(111, id);
                        UserInfoThread.reportLoginResult(false, oAuthResponse.errorMsg, oAuthResponse.errorCode, extra);

                    }
                }

                @Override
                public void onBindSuccess(OAuthResponse oAuthResponse) {
                    if (listener == null || oAuthResponse == null) {
                        return;
                    }
                    // Only a successful response that carries account info reaches the listener
                    // and is reported; other responses end here without a callback.
                    if (!oAuthResponse.success || oAuthResponse.accountInfo == null) {
                        return;
                    }

                    deliverUserInfo(oAuthResponse, listener, newPlatform, id, platform);
                    UserInfoThread.reportLoginResult(true, null, 0, extra);
                }
            });

        } else {
            client.loginWithAccessToken(platformAppId, platform, token, seconds, data, new ResponseCallback() {
                @Override
                public void onResponse(BaseResponse baseResponse) {
                    // The cast requires the SDK to hand this raw callback an OAuthResponse for
                    // token logins.
                    handleLoginResponse((OAuthResponse) baseResponse);
                }

                public void handleLoginResponse(OAuthResponse response) {
                    if (listener != null && response != null) {
                        // A failed login, or one without account info, is reported with the
                        // server's error code and message.
                        if (!response.success || response.accountInfo == null) {
                            listener.onProgress(response.errorCode, id);
                            UserInfoThread.reportLoginResult(false, response.errorMsg, response.errorCode, extra);
                            return;
                        }

                        deliverUserInfo(response, listener, newPlatform, id, platform);
                        UserInfoThread.reportLoginResult(true, null, 0, extra);

                    }
                }
            });
        }

    }

    /**
     * Turns the SDK's account info into a UserInfo, using the SDK's new-user flag as the fallback
     * when the user JSON lacks new_user, and tags it with the platform that was logged in.
     */
    private void deliverUserInfo(OAuthResponse response, AuthProgressListener listener, int newPlatform, int id, String platform) {
        AccountInfo info = response.accountInfo;
        UserInfo userInfo = UserInfoThread.parseUserInfoWithFlag(info.getUserJson(), info.isNewUser());

        userInfo.platformInfo = new PlatformItem(platform, 0, 0);
        listener.onSuccess(userInfo, newPlatform, id);
    }

    @Override
    public void bindAccount(final Context context, final AuthCallback callback) {
        ensureSdkInitialized(context);
        // A successful bind is reported through onCancel and a failure through onError with the
        // server code and message; a null response or callback produces no call.
        ResponseCallback<AccountBindResponse> bindCallback = new ResponseCallback<AccountBindResponse>() {
            @Override
            public void onResponse(AccountBindResponse response) {
                onBindResult(response);
            }

            public void onBindResult(AccountBindResponse response) {
                if (response == null || callback == null) {
                    return;
                }

                if (response.success) {
                    callback.onCancel();
                } else {
                    callback.onError(response.errorCode, response.errorMsg);
                }
            }
        };
        AccountApiFactory.getUserApi(context).bindAccount(bindCallback);
    }

    @Override
    public void verifyAccount(final Context context, String platform, final AuthCallback callback) {
        ensureSdkInitialized(context);
        // Uses the same result mapping as bindAccount: success reaches onCancel, failure reaches
        // onError, and null input produces nothing.
        ResponseCallback<BaseResponse> verifyCallback = new ResponseCallback<BaseResponse>() {
            @Override
            public void onResponse(BaseResponse baseResponse) {
                processVerifyResult(baseResponse);
            }

            protected void processVerifyResult(BaseResponse response) {
                if (response == null || callback == null) {
                    return;
                }
                if (response.success) {
                    callback.onCancel();
                } else {
                    callback.onError(response.errorCode, response.errorMsg);
                }
            }
        };
        AccountApiFactory.getAccountApi(context).verifyPlatform(platform, verifyCallback);
    }

    @Override
    public void startEmailLogin(Context appContext, String mEmail, String mPassword, EmailLoginTask.EmailLoginCallback emailLoginCallback, AuthProgressListener mLoginListener) {
        // Email login runs entirely inside EmailLoginTask; this class only starts it.
        new EmailLoginTask(appContext, mEmail, mPassword, emailLoginCallback, mLoginListener).start();
    }

    /**
     * Initialize the sdk when it's not initialized
     */
    public static void ensureSdkInitialized(final Context context) {
        // Treats both a null dependency set and an IllegalStateException from getDependencies as
        // not initialised.
        try {
            if (AccountSdk.getDependencies() == null) {
                initSdk(context);
            }
        } catch (IllegalStateException ise) {
            initSdk(context);
        }
    }

    /**
     * Registers the dependencies the SDK calls back into; each getter does its work when the SDK
     * calls it, so the app name and network client are produced at call time, not at init.
     */
    private static void initSdk(final Context context) {
        AccountSdk.init(new AppDependencies() {
            @Override
            public Context getContext() {
                // The application context is returned so the SDK is not handed the caller's
                // possibly short-lived context.
                return context.getApplicationContext();
            }

            @Override
            public String getAppName() {
                URI uri;
                try {
                    // The app name is the host part of the API base URL built with an empty path;
                    // a malformed URL gives an empty name.
                    uri = new URI(SsoHandlerBusiness.getInstance().buildApiUrl(""));
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                    return "";
                }
                return uri.getHost();
            }

            @Override
            public AccountNetworkClient getAccountClient() {
                return new AccountNetworkClient() {
                    @Override
                    public String executePost(int type, String url, Map<String, String> paramsMap) throws Exception {
                        // Parameters are sent as one JSON object built with Gson, the body the
                        // app's HTTP client posts.
                        Gson gson = new Gson();
                        return SsoHandlerBusiness.getInstance().executePost(url, gson.toJson(paramsMap));
                    }

                    @Override
                    public String executeGet(int type, String url) throws Exception {
                        // GET requests also ignore type and go straight to the app's HTTP client,
                        // like posts do.
                        return SsoHandlerBusiness.getInstance().executeGet(url);
                    }

                    @Override
                    public int mapExceptionToErrorCode(Context context, Throwable throwable) {
                        // An HTTP status error maps to -19 when the status is 503 and to -16 for
                        // any other status; every other throwable maps to 0.
                        if (throwable instanceof HttpResponseException) {
                            if (((HttpResponseException) throwable).getStatusCode() == 503) {
                                return -19;
                            } else {
                                return -16;
                            }
                        }

                        return 0;
                    }
                };
            }
        });
    }
}
