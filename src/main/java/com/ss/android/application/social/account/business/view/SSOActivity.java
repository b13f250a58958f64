/*
 * Hosts a third-party sign-in. The target platform comes from the launching intent, and the
 * matching SDK login starts on the first resume. Each SDK callback either forwards the obtained
 * credentials to AccountConfigProvider.sendLoginEvent through performLogin, or records a cancel or
 * failure and closes the screen. Platforms without a native branch go through openWebOAuth, whose
 * result comes back to onActivityResult under RC_BIND_WITH_BROWSER. onActivityResult routes SDK
 * results by request code to the manager created in onResume. onResult then sets the activity
 * result and finishes. The loginPending and returnedFromAuth flags let onResume tell the first
 * start, a return with a result, and a plain return apart; a plain return closes the screen.
 */
package com.ss.android.application.social.account.business.view;

import com.topbuzz.account.phone.login.PhoneLoginHelper;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;

import com.bv.android.sdk.social.account.R;
import com.bytedance.common.utility.Logger;
import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.ss.android.application.social.account.business.api.AccountBusinessImpl;
import com.ss.android.application.social.account.delegate.statistics.AccountModels;
import com.ss.android.application.social.account.delegate.statistics.AccountStatisticsBusiness;
import com.ss.android.application.social.account.delegate.sso.SsoUrlConfig;
import com.ss.android.application.social.account.client.facebook.FacebookLoginManager;
import com.ss.android.application.social.account.client.google.GoogleSignInManager;
import com.ss.android.application.social.account.client.twitter.TwitterLoginManager;
import com.ss.android.application.social.account.service.AccountConfigProvider;
import com.ss.android.application.social.kakao.KakaoLoginSdk;
import com.ss.android.application.social.login.LoginManager;
import com.ss.android.framework.handler.MessageHandler2;
import com.ss.android.network.utils.NetworkUtils;
import com.ss.android.uilib.toast.ToastUtil;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

/**
 * Implements MessageHandler2.MessageCallback so handleMessage can reopen the browser flow while
 * the screen is alive.
 */
public class SSOActivity extends BaseAccountActivity implements AuthResultListener,
        MessageHandler2.MessageCallback {
    private static final String TAG = "SSOActivity";

    // Request code for the WebOAuthActivity login flow
    private static final int RC_BIND_WITH_BROWSER = 32972;

    // 'Twitter' login manager
    private TwitterLoginManager twitterManager;
    // 'Facebook' login manager
    private FacebookLoginManager facebookManager;

    // 'Google' login manager
    private GoogleSignInManager googleManager;

    // 'Line' login manager
    private LoginManager lineManager;

    // 'Kakaotalk' login manager
    private KakaoLoginSdk kakaoManager;

    /**
     * Created in initViews, shown in onStart and dismissed in onStop; it is not cancelable, so the
     * user cannot close it while the SDK works.
     */
    private ProgressDialog progressDialog;
    /**
     * Platform key from the "platform" intent extra. It selects the login branch in onResume and
     * is passed to the bound checks and to sendLoginEvent.
     */
    private String platform;
    /**
     * Read from "allow_subscription" (default 0) and forwarded unchanged to sendLoginEvent.
     */
    private int allowSubscription;
    // True until the login flow has been started on the first resume
    private boolean loginPending = true;
    /**
     * Passed only to the Facebook login call.
     */
    private boolean publishActions = false;
    /**
     * Handed to the Google sign-in setup and to the platform-bind statistics record.
     */
    private String extJson = null;
    /**
     * Sent with every performLogin call, whatever the platform.
     */
    private String loginType = null;
    /**
     * Set by onActivityResult so the resume that follows keeps the screen open. That resume resets
     * it, so it is honoured for exactly one return.
     */
    private boolean returnedFromAuth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate already runs initViews through BaseAccountActivity, so platform, the
        // intent extras and the dialog are set before the SDK check below.
        super.onCreate(savedInstanceState);
        // 确保SDK初始化OK
        Context context = this;
        // The SDK is initialized only when a config is present. An initialization exception is
        // logged to Crashlytics and the activity keeps going.
        if(AccountConfigProvider.getInstance().getConfig() != null) {
            try {
                AccountBusinessImpl.ensureSdkInitialized(context);
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        }
    }


    @Override
    protected int getLayoutId() {
        return R.layout.ss_authorize_activity;
    }

    @Override
    protected void initViews() {
        super.initViews();

        final Intent intent = getIntent();
        // Missing string extras come back as null, and the boolean and int extras fall back to
        // false and 0.
        platform = intent.getStringExtra("platform");
        statistics.putString("login_platform", platform);
        publishActions = intent.getBooleanExtra("login_with_publish_actions", false);
        extJson = intent.getStringExtra("ext_json");
        loginType = intent.getStringExtra("login_type");
        allowSubscription = intent.getIntExtra("allow_subscription", 0);
        // A disabled platform closes the screen before attachView and before the dialog is
        // created.
        if (!AccountConfigProvider.getInstance().isPlatformEnabled(platform)) {
            finish();
            return;
        }
        // Paired with detachView in onDestroy.
        AccountConfigProvider.getInstance().attachView(this);

        // 初始化对话框，但首先不显示
        progressDialog = new ProgressDialog(SSOActivity.this);
        progressDialog.setMessage(getString(R.string.ss_authorize_title));
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        // Re-armed on every initViews so the next onResume starts the login.
        loginPending = true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A later resume without an auth result means the user left the flow
        if (!loginPending) {
            // onActivityResult runs just before the resume that follows it. A resume with no
            // result before it, for example coming back after the app was sent to the background,
            // finds the flag false and closes the screen.
            if (!returnedFromAuth) {
                finish();
            } else {
                returnedFromAuth = false;
            }
            return;
        }
        // Cleared before dispatching, so the login starts at most once per initViews.
        loginPending = false;

        final Object fromObj = statistics.getParamScoped("login_from", 2);
        final String from = fromObj != null ? fromObj.toString() : null;

        Logger.debug(TAG, "onResume: mProgressDialog show");

        // Each native branch keeps its manager in a field so onActivityResult can forward the SDK
        // result to it later.
        if ("facebook".equals(platform)) {
            facebookManager = FacebookLoginManager.getInstance(getApplicationContext());
            // The 64206 branch of onActivityResult forwards results to this manager, which was
            // handed facebookCallback here.
            facebookManager.logIn(SSOActivity.this, facebookCallback, publishActions);
        } else if ("twitter".equals(platform)) {
            twitterManager = TwitterLoginManager.getInstance();
            twitterManager.login(this, twitterCallback);
        } else if ("google".equals(platform)) {
            // If Play Services are unavailable the error is logged and the screen closes.
            googleManager = new GoogleSignInManager(this);
            if (googleManager != null) {
                try {
                    // The sign-in result comes back through the 64207 branch of onActivityResult,
                    // which passes it to googleCallback.
                    googleManager.initWithAutoManage(this, null, extJson);
                    googleManager.signIn();
                } catch (GooglePlayServicesNotAvailableException e) {
                    Logger.logException(TAG, "onResume", e);
                    onBackPressed();
                }
            }
        } else if ("line".equals(platform)) {
            Logger.debug(TAG, "start login line");

            lineManager = LoginManager.getInstance();
            // 64209 is the request code the LINE branch of onActivityResult checks. A false return
            // means the login did not start, so the screen closes.
            final boolean success = lineManager.login(SSOActivity.this, 64209, lineCallback);
            if (!success) {
                SSOActivity.this.onBackPressed();
            }

        } else if ("phone".equals(platform)) {
            // When the phone login cannot be started, the screen finishes at once.
            if (!PhoneLoginHelper.startLogin(SSOActivity.this, phoneCallback)) {
                finish();
            }
        } else if ("kakaotalk".equals(platform)) {
            // Kakao results arrive in the kakaotalk fallback branch of onActivityResult, which
            // forwards them to this manager.
            kakaoManager = KakaoLoginSdk.getInstance();
            kakaoManager.login(this, kakaoCallback);
        } else {
            //Unhandled platform
            openWebOAuth();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with the show in onStart, so the dialog never outlives a visible screen.
        progressDialog.dismiss();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        // Any result counts as a return from authentication: loginPending stays false, and
        // returnedFromAuth makes the following onResume keep the screen open.
        loginPending = false;
        returnedFromAuth = true;
        if (requestCode == 64209) {

            // Each SDK branch first checks whether the platform is already bound. If it is,
            // RESULT_OK is returned and the screen closes without forwarding the data to the SDK
            // manager.
            if (AccountConfigProvider.getInstance().isPlatformBound(platform)) {
                setResult(Activity.RESULT_OK);
                onBackPressed();
                return;
            }

            // lineManager was set in the LINE branch of onResume, and the result reaches
            // lineCallback through it.
            lineManager.onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == 64206) {

            if (AccountConfigProvider.getInstance().isPlatformBound(platform)) {
                setResult(Activity.RESULT_OK);
                onBackPressed();
                return;
            }

            // facebookManager was set in the Facebook branch of onResume, which handed it
            // facebookCallback.
            facebookManager.onActivityResult(requestCode, resultCode, data);
        } else if ("twitter".equalsIgnoreCase(platform) &&
                twitterManager != null && requestCode == twitterManager.getRequestCode()) {

            if (AccountConfigProvider.getInstance().isPlatformBound(platform)) {
                setResult(Activity.RESULT_OK);
                onBackPressed();
                return;
            }

            // This branch matches only when platform is twitter and the manager exists, because
            // its request code comes from the manager rather than from a constant.
            twitterManager.onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == 64207) {

            if (AccountConfigProvider.getInstance().isPlatformBound(platform)) {
                setResult(Activity.RESULT_OK);
                onBackPressed();
                return;
            }

            // A Play Services exception here is only logged; the screen is not closed on this
            // path.
            if (googleManager != null) {
                try {
                    googleManager.onActivityResult(requestCode, resultCode, data, googleCallback);
                } catch (GooglePlayServicesNotAvailableException e) {
                    Logger.logException(TAG, "onActivityResult error", e);
                }
            }
        } else if (requestCode == RC_BIND_WITH_BROWSER) {
            // A repeated bind returns RESULT_CANCELED with the "repeat_bind_error" extra, the same
            // signal onResult sends for a failed bind.
            if (AccountConfigProvider.getInstance().isRepeatBindResult(resultCode, data)) {
                Intent bindResultIntent = new Intent();
                bindResultIntent.putExtra("repeat_bind_error", true);
                setResult(Activity.RESULT_CANCELED, bindResultIntent);
                onBackPressed();
                return;
            }

            // If the provider reports it did not handle the browser result, the screen closes;
            // otherwise it stays open.
            boolean handled = AccountConfigProvider.getInstance().handleAuthResult(this, resultCode, data);
            if (!handled) {
                onBackPressed();
            }
        }else if (requestCode == 64208) {
            // Request code 64208 only closes the screen.
            onBackPressed();
        } else if ("kakaotalk".equalsIgnoreCase(platform)) {
            // This branch sits after the fixed request codes, so it gets any other code while the
            // platform is kakaotalk. Only an OK result that the Kakao manager accepts keeps the
            // screen open; a RESULT_CANCELED, for example, closes it at once.
            if (resultCode == Activity.RESULT_OK && kakaoManager != null &&
                    kakaoManager.handleActivityResult(requestCode, resultCode, data)) {
                return;
            }
            onBackPressed();
        } else {
            // Codes that match no branch go to the default handling.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 打开浏览器
     */
    void openWebOAuth() {
        // Builds the login URL for the current platform and opens WebOAuthActivity for a result,
        // which comes back to onActivityResult under RC_BIND_WITH_BROWSER.
        final String platformUrl = SsoUrlConfig.getInstance().getLoginUrl(platform);
        final Intent intent = new Intent(this, WebOAuthActivity.class);
        intent.setData(Uri.parse(platformUrl));
        startActivityForResult(intent, RC_BIND_WITH_BROWSER);
    }

    void performLogin(String token, String secret, String expiresIn, String providerUid,
                      String loginType) {
        // Same as performLoginWithExtra with no extra value, which is what the Facebook, Twitter,
        // LINE and Kakao callbacks use.
        performLoginWithExtra(token, secret, expiresIn, providerUid, loginType, null);
    }

    void performLoginWithExtra(String token, String secret, String expiresIn, String
            providerUid,
                               String loginType, String extra) {
        // Hands the credentials, this activity, its statistics, the platform and allowSubscription
        // to sendLoginEvent. For example, Twitter sends a token and secret with no expiry, and
        // Google sends an id token with the server auth code as the extra.
        AccountConfigProvider.getInstance().sendLoginEvent(this, statistics, platform, token, secret,
                expiresIn, providerUid, loginType, allowSubscription, extra);
    }

    @Override
    public void onResult(boolean result, int resId) {
        // The bound check comes first, so a bound platform reports success whatever result and
        // resId say.
        if (AccountConfigProvider.getInstance().isPlatformBound(platform)) {
            setResult(Activity.RESULT_OK, new Intent());
            onBackPressed();
            return;
        }

        // A failed bind is reported to the caller as RESULT_CANCELED with the "repeat_bind_error"
        // extra instead of as a toast.
        if (resId == R.string.ss_states_fail_bind_account) {
            Intent intent = new Intent();
            intent.putExtra("repeat_bind_error", true);
            setResult(Activity.RESULT_CANCELED, intent);
            onBackPressed();
            return;
        }

        // A toast appears only for a failure that carries a positive string resource.
        if (!result && resId > 0) {
            // Session expired on a connected non-WiFi network: suggest trying WiFi
            if (resId == R.string.ss_states_fail_session_expire) {
                NetworkUtils.NetworkType networkType = NetworkUtils.getNetworkType(this);
                // A session-expired failure on any connected network other than WIFI switches to
                // the message suggesting WIFI; with no network or on WIFI the original message
                // stays.
                if (networkType != NetworkUtils.NetworkType.NONE && networkType != NetworkUtils.NetworkType.WIFI) {
                    resId = R.string.ss_states_fail_session_expire_try_wifi;
                }
            }
            ToastUtil.show(getString(resId), 0);
        }
        // Every path ends by closing the screen, whether the login succeeded or not.
        onBackPressed();
    }

    @Override
    public void onBackPressed() {

        // Several callbacks can end the screen, so an activity that is already finishing is left
        // alone. The back key also finishes here directly instead of using the default handling.
        if (isFinishing()) {
            return;
        }
        finish();
    }

    /**
     * Records a bind event without the shared statistics, then measures the token phase. For
     * example, login_token_start_time 1000 and now 3500 give login_token_duration 2500 ms.
     * login_api_start_time is stamped right before the callers invoke performLogin.
     */
    private void reportLoginStart(String platform) {
        AccountModels.AuthPlatformInfo authInfo = new AccountModels.AuthPlatformInfo();
        authInfo.extJson = extJson;
        authInfo.platform = platform;
        AccountStatisticsBusiness.getInstance().reportPlatformBind(authInfo, null);

        long duration = System.currentTimeMillis() -
                statistics.getParamScoped(Long.class, "login_token_start_time",
                        2);
        statistics.putLong("login_token_duration", duration);
        statistics.putLong("login_api_start_time", System.currentTimeMillis());
    }

    /**
     * The platform is read back from the "login_platform" statistics entry set in initViews, not
     * taken from the field. The duration is measured from login_token_start_time in the same way
     * as in reportLoginStart.
     */
    private void reportLoginResult(String result, String extType, String errorMsg) {
        AccountModels.AuthPlatformInfo authToken = new AccountModels.AuthPlatformInfo();
        authToken.result = result;
        authToken.platform = statistics.getParamScoped(String.class, "login_platform", 2);
        authToken.errorMessage = errorMsg;
        //区分token类型（token_str、code）
        authToken.tokenType = extType;
        authToken.duration = System.currentTimeMillis() - statistics.getParamScoped(Long.class, "login_token_start_time",
                2);
        AccountStatisticsBusiness.getInstance().reportPlatformBind(authToken, statistics);
    }


    /**
     * Receives the result of the Facebook login started in onResume. Every handler returns early
     * once the activity is destroyed, and a null success result is ignored.
     */
    FacebookCallback<LoginResult> facebookCallback = new FacebookCallback<LoginResult>() {

        @Override
        public void onSuccess(LoginResult result) {

            if (isActivityDestroyed() || result == null) {
                return;
            }
            Logger.debug(TAG, "facebook login success");
            // The expiry is sent in seconds: a Date of 1700000000000 ms becomes "1700000000". The
            // Facebook user id goes as the provider uid, and there is no secret.
            reportLoginStart("Facebook");
            // 调用服务端接口
            performLogin(result.getAccessToken().getToken(), null, String.valueOf(result.getAccessToken().getExpires().getTime() / 1000),
                    result.getAccessToken().getUserId(), loginType);
        }

        @Override
        public void onCancel() {

            if (isActivityDestroyed()) {
                return;
            }

            Logger.debug(TAG, "facebook login canceled");
            // A cancel is recorded with token type "token" and no error text before the screen
            // closes.
            reportLoginResult("cancel", "token", null);
            onBackPressed();
        }

        @Override
        public void onError(FacebookException exception) {

            if (isActivityDestroyed()) {
                return;
            }

            Logger.debug(TAG, "facebook login error : " + exception.getMessage());
            reportLoginResult("failed", "token", exception.toString());
            onBackPressed();
        }
    };

    /**
     * Twitter login callback
     */
    Callback<TwitterSession> twitterCallback = new Callback<TwitterSession>() {

        // Receives the Twitter session; a destroyed activity or a null result stops it early.
        @Override
        public void success(Result<TwitterSession> result) {

            if (isActivityDestroyed() || result == null) {
                return;
            }
            Logger.debug(TAG, "twitter login success");
            reportLoginStart("Twitter");
            // The session's auth token supplies both token and secret. There is no expiry, and the
            // numeric user id is turned into a string for the provider uid.
            performLogin(result.data.getAuthToken().token, result.data.getAuthToken().secret, null,
                    String.valueOf(result.data.getUserId()), loginType);
        }

        @Override
        public void failure(TwitterException exception) {

            if (isActivityDestroyed()) {
                return;
            }

            // we know that canceled twitter login throws an exception:
            //  - when login via twitter app: Authorize failed.
            //  - when login via webview: Authorization failed, request was canceled.
            boolean canceled = false;
            if (exception != null) {
                // The decision rests on an exact message match. The third message, an incomplete
                // bundle, also counts as a cancel; any other message is an unexpected failure.
                if ("Authorize failed.".equals(exception.getMessage())
                        || "Authorization failed, request was canceled.".equals(exception.getMessage())
                        || "Failed to get authorization, bundle incomplete".equals(exception.getMessage())
                        ) {
                    canceled = true;
                } else {
                    // unexpected error when twitter login, upload to Crashlytics
                    StringBuilder builder = new StringBuilder();
                    final StackTraceElement[] elements = exception.getStackTrace();
                    // Stack frames are joined without separators and the message is appended, so
                    // the whole trace travels inside one logged exception.
                    for (StackTraceElement element : elements) {
                        builder.append(element.toString());
                    }
                    String msg = builder.append(exception.getMessage()).toString();
                    Crashlytics.logException(new Exception("Twitter login failed. Message: " + msg));
                }
            }
            // The statistics get "cancel" or "failed" depending on the match above, and the screen
            // closes either way.
            reportLoginResult(canceled ? "cancel" : "failed", "token", exception.getMessage());
            onBackPressed();
        }
    };

    /**
     * Receives the Google sign-in outcome forwarded from the 64207 branch of onActivityResult.
     */
    GoogleSignInManager.GoogleSignInCallback googleCallback = new GoogleSignInManager.GoogleSignInCallback() {
        @Override
        public void onResult(GoogleSignInResult result) {
            if (result == null) {
                return;
            }

            // On success, the id token is sent as the token, the account id as the provider uid
            // and the server auth code as the extra.
            if (result.isSuccess()) {
                reportLoginStart("Google");
                performLoginWithExtra(result.getSignInAccount().getIdToken(),
                        null, null, result.getSignInAccount().getId(), loginType,
                        result.getSignInAccount().getServerAuthCode());
            } else {
                Logger.error(TAG, "google login error: " + result.getStatus());
                // On failure the status is logged before the destroyed check, so it is logged even
                // for a screen that is already gone.
                if (isActivityDestroyed()) {
                    return;
                }
                reportLoginResult("failed", "token", result.getStatus().toString());
                onBackPressed();
            }
        }

        @Override
        public void onCancelled() {
            if (isActivityDestroyed()) {
                return;
            }
            // A Google cancel is recorded with an empty error message, where the other platforms
            // pass null.
            reportLoginResult("cancel", "token", "");
            onBackPressed();
        }
    };

    /**
     * Receives the LINE login result routed through the 64209 branch of onActivityResult.
     */
    LoginManager.LoginCallback lineCallback = new LoginManager.LoginCallback() {
        @Override
        public void onResult(LoginManager.LoginResult result) {

            if (isActivityDestroyed() || result == null) {
                return;
            }

            // Code 1 is handled as success, 2 as a cancel, and any other value as a failure that
            // carries the SDK's message.
            switch (result.code) {
                case 1: {
                    Logger.debug(TAG, "line login success");
                    reportLoginStart("LINE");
                    LoginManager.LoginResult.UserInfo user = result.user;
                    // With a null user, a success sends nothing and the screen stays open with its
                    // progress dialog.
                    if (user != null) {
                        // The user id goes in the token position and the screen name as the
                        // provider uid. The expiry is turned from milliseconds into seconds, so
                        // 1700000000000 becomes "1700000000".
                        performLogin(user.userId, null, String.valueOf(user.expiryTime / 1000),
                                user.screenName, loginType);
                    }

                    break;
                }
                case 2: {
                    Logger.debug(TAG, "line login cancel");
                    reportLoginResult("cancel", "token", null);
                    onBackPressed();
                    break;
                }
                default: {
                    Logger.debug(TAG, "line login error");
                    reportLoginResult("failed", "token", result.message);
                    onBackPressed();
                    break;
                }
            }
        }
    };

    PhoneLoginHelper.Callback phoneCallback = new PhoneLoginHelper.Callback() {
    };

    /**
     * Receives the Kakao result forwarded by the kakaotalk fallback branch of onActivityResult.
     */
    KakaoLoginSdk.KakaoLoginCallback kakaoCallback = new KakaoLoginSdk.KakaoLoginCallback() {

        @Override
        public void onResult(KakaoLoginSdk.KakaoLoginResult result) {

            if (isActivityDestroyed() || result == null) {
                return;
            }

            // Result code 1 sends only the access token, 2 records a cancel, and any other value
            // records a failure with the SDK's error message.
            switch (result.resultCode) {
                case 1: {
                    reportLoginStart("Kakaotalk");
                    performLogin(result.accessToken, null, null, null, loginType);
                    break;
                }
                case 2: {
                    reportLoginResult("cancel", "token", null);
                    onBackPressed();
                    break;
                }
                default: {
                    reportLoginResult("failed", "token", result.errorMessage);
                    onBackPressed();
                    break;
                }
            }
        }
    };

    @Override
    protected void onStart() {
        // This runs on every start, so the dialog reappears each time the screen returns to the
        // foreground, and it pairs with the dismiss in onStop.
        super.onStart();
        // 如果不是Facebook登录，显示进度条
        if (!platform.equals("facebook"))
            progressDialog.show();
    }

    @Override
    public void handleMessage(Message msg) {
        // Messages that arrive after onDestroy are dropped.
        if(!isAlive()) {
            return;
        }
        // Message code 13 restarts the browser flow.
        if (msg.what == 13) {
            openWebOAuth();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Paired with attachView in initViews.
        AccountConfigProvider.getInstance().detachView(this);
        if (googleManager != null) {
            try {
                // The Google client is disconnected only if a Google sign-in was started. A Play
                // Services exception here is only printed.
                googleManager.disconnect(this);
            } catch (GooglePlayServicesNotAvailableException e) {
                e.printStackTrace();
            }
        }
    }

}
