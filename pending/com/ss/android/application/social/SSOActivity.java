/*
 * Runs one social sign-in for the platform named in the "platform" intent extra and closes itself
 * once an outcome is known. initViews reads the extras, builds the helpers and registers this
 * activity as a SocialListener. The first onResume then starts the matching flow: an SDK login,
 * LINE, phone, or WebOAuthActivity for any other name. SDK success callbacks pass their tokens to
 * socialManager.login, and onActivityResult routes returned results to the helper that owns their
 * request code. Cancels and failures are reported as LoginResultEvent before the screen closes,
 * and onDestroy unregisters the listener and releases the Google helper.
 */
package com.ss.android.application.social;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.facebook.FacebookException;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.ss.android.application.app.core.SocialAccountManager;
import com.ss.android.application.app.event.AppEvents;
import com.ss.android.application.social.line.LineLoginManager;
import com.ss.android.article.pagenewark.R;
import com.ss.android.framework.handler.MessageHandler;
import com.ss.android.framework.page.BaseActivity;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.framework.statistic.event.Events;
import com.ss.android.framework.statistic.params.EventParamsUtils;
import com.ss.android.network.utils.NetworkUtils;
import com.ss.android.uilib.util.ViewUtils;
import com.ss.android.utils.kit.Logger;
import com.ss.android.utils.kit.string.StringUtils;
import com.topbuzz.account.phone.login.PhoneLoginHelper;
import com.twitter.sdk.android.core.TwitterException;

/**
 * Transparent hop that runs a single social sign-in for the platform named in the "platform" extra
 * and finishes once the outcome is known. Results reach it through the SDK callbacks below,
 * onActivityResult, and onAuthResult from SocialAccountManager.
 */
public class SSOActivity extends BaseActivity implements SocialListener, MessageHandler.EventHandler {
    private static final String TAG = "SSOActivity";
    private SocialAccountManager socialManager;
    private String platform;
    private FacebookLoginHelper facebookLogin;
    private TwitterLoginHelper twitterLogin;
    private GoogleLoginHelper googleLogin;
    private LineLoginManager lineLogin;
    /**
     * Starts true so that the first onResume launches the sign-in flow exactly once; onResume and
     * onActivityResult clear it.
     */
    private boolean loginPending = true;
    private boolean publishActions = false;
    /**
     * When non-empty, every SDK success reports a LoginSuccessEvent merged with this JSON; it is
     * also handed to the Google helper's init.
     */
    private String extJson = null;
    private String loginType = null;
    /**
     * Read with a default of 0 when the extra is absent, and forwarded unchanged to
     * socialManager.login.
     */
    private int allowSubscription;
    private ProgressDialog progressDialog;
    /**
     * Set by onActivityResult so that the onResume that follows a returning activity keeps this
     * screen open instead of finishing it; onResume clears it again.
     */
    private boolean resultReceived;
    /**
     * Each SDK callback returns early once the view is destroyed, so no event is reported and
     * nothing is finished after teardown.
     */
    com.facebook.FacebookCallback<com.facebook.login.LoginResult> facebookCallback =
            new com.facebook.FacebookCallback<com.facebook.login.LoginResult>() {
        @Override
        public void onSuccess(com.facebook.login.LoginResult loginResult) {
            if (isViewDestroyed()) {
                return;
            }
            if (loginResult != null) {
                Logger.debug(TAG, "facebook login success");
                if (!StringUtils.isEmpty(extJson)) {
                    AppEvents.LoginSuccessEvent event = new AppEvents.LoginSuccessEvent();
                    event.combineJsonObject(extJson);
                    event.mLoginType = "Facebook";
                    EventReporter.report(SSOActivity.this, event);
                }
                // Fills login's token, secret, expiredIn and userId slots in that order: the
                // secret is null, and expiredIn is getTime() divided by 1000 as a string, so
                // 1700000000000 becomes "1700000000".
                login(loginResult.a().b(), null, String.valueOf(loginResult.a().c().getTime() / 1000), loginResult
                        .a().i(), loginType);
            }
        }

        @Override
        public void onCancel() {
            if (isViewDestroyed()) {
                return;
            }
            Logger.debug(TAG, "facebook login canceled");
            // set login result to 'cancel'
            reportLoginResult("cancel", "token", null);
            // onBackPressed is overridden below to do no more than finish, so this just closes the
            // screen after the cancel is reported.
            onBackPressed();
        }

        @Override
        public void onError(FacebookException e) {
            if (isViewDestroyed()) {
                return;
            }
            Logger.debug(TAG, "facebook login error : " + e.getMessage());
            reportLoginResult("failed", "token", e.toString());
            onBackPressed();
        }
    };
    com.twitter.sdk.android.core.Callback<com.twitter.sdk.android.core.TwitterSession> twitterCallback =
            new com.twitter.sdk.android.core.Callback<com.twitter.sdk.android.core.TwitterSession>() {
                @Override
                public void success(com.twitter.sdk.android.core.Result<com
                        .twitter.sdk.android.core.TwitterSession> result) {
                    if (isViewDestroyed()) {
                        return;
                    }
                    if (result != null) {
                        Logger.debug(TAG, "twitter login success");
                        if (!StringUtils.isEmpty(extJson)) {
                            AppEvents.LoginSuccessEvent event = new AppEvents.LoginSuccessEvent();
                            event.combineJsonObject(extJson);
                            event.mLoginType = "Twitter";
                            EventReporter.report(SSOActivity.this, event);
                        }
                        // Unlike Facebook, Twitter fills both the token and secret slots, leaves
                        // expiredIn null, and puts the string form of result.a.c() in the userId
                        // slot.
                        login(result.a.a().token, result.a.a().secret, null, String.valueOf(result.a
                                .c()), loginType);
                    }
                }

                @Override
                public void failure(TwitterException e) {
                    if (isViewDestroyed()) {
                        return;
                    }
                    Logger.debug(TAG, "twitter login error : " + e.getMessage());
                    reportLoginResult("failed", "token", e.getMessage());
                    onBackPressed();
                }
            };
    /**
     * A null result does nothing. A failed result is reported and closes the screen only while the
     * view still exists.
     */
    GoogleLoginHelper.ResultCallback googleCallback = new GoogleLoginHelper.ResultCallback() {
        @Override
        public void onResult(GoogleSignInResult result) {
            if (result != null) {
                if (result.isSuccess()) {
                    if (!StringUtils.isEmpty(extJson)) {
                        AppEvents.LoginSuccessEvent event = new AppEvents.LoginSuccessEvent();
                        event.combineJsonObject(extJson);
                        event.mLoginType = "Google";
                        EventReporter.report(SSOActivity.this, event);
                    }

                    // The id token fills the token slot and the account id fills the userId slot,
                    // while secret and expiry stay null. The server auth code is the only value
                    // that reaches socialManager through the authCode parameter.
                    loginWithGoogleAuthCode(result.getSignInAccount().getIdToken(), null, null, result
                            .getSignInAccount().getId(), loginType, result.getSignInAccount().getServerAuthCode());
                } else {
                    Logger.e(TAG, "google login error: " + result.getStatus());
                    if (!isViewDestroyed()) {
                        reportLoginResult("failed", "token", result.getStatus().toString());
                        onBackPressed();
                    }
                }
            }
        }
    };
    LineLoginManager.LoginCallback lineCallback = new LineLoginManager.LoginCallback() {
        @Override
        public void onResult(LineLoginManager.LoginResult result) {
            if (isViewDestroyed() || result == null) {
                return;
            }

            // A result code of 1 means success and 2 means cancel; any other code is treated as a
            // failure and reports errorMessage.
            switch (result.resultCode) {
                case 1:
                    Logger.debug(TAG, "line login success");
                    if (!StringUtils.isEmpty(extJson)) {
                        AppEvents.LoginSuccessEvent event = new AppEvents.LoginSuccessEvent();
                        event.combineJsonObject(extJson);
                        event.mLoginType = "LINE";
                        EventReporter.report(SSOActivity.this, event);
                    }
                    LineLoginManager.LoginResult.Token line = result.token;
                    // A success that carries no token sends nothing to socialManager.
                    if (line != null) {
                        login(line.accessToken, null, String.valueOf(line.expireTime / 1000), line.userId, loginType);
                    }
                    break;
                case 2:
                    Logger.debug(TAG, "line login cancel");
                    reportLoginResult("cancel", "token", null);
                    onBackPressed();
                    break;
                default:
                    Logger.debug(TAG, "line login error");
                    reportLoginResult("failed", "token", result.errorMessage);
                    onBackPressed();
                    break;
            }
        }
    };


    /**
     * Empty implementation that exists only to satisfy PhoneLoginHelper.startLogin.
     */
    PhoneLoginHelper.Callback phoneCallback = new
            PhoneLoginHelper.Callback() {

            };

    /**
     * Builds the event from the shared eventParams. The login type is read back from the
     * "login_platform" key that initViews stored, and the v3 form of the same params is merged in.
     * Every caller in this class passes "token" as the step.
     */
    private void reportLoginResult(String result, String step, String error) {
        Events.LoginResultEvent event = new Events.LoginResultEvent(eventParams);
        event.mLoginResult = result;
        event.mLoginType = eventParams.get(String.class, "login_platform", 2);
        event.mErrorString = error;
        event.mStep = step;
        event.combineMapV3(EventParamsUtils.toV3Params(eventParams, null));

        EventReporter.report(this, event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so the value is already in place for anything the base
        // class reads while it creates the page.
        pageMode = 1;

        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ss_authorize_activity;
    }

    @Override
    protected void initViews() {
        super.initViews();
        socialManager = SocialAccountManager.getInstance();
        Intent intent = getIntent();
        platform = intent.getStringExtra("platform");
        eventParams.put("login_platform", platform);
        publishActions = intent.getBooleanExtra("login_with_publish_actions", false);
        extJson = intent.getStringExtra("ext_json");
        facebookLogin = FacebookLoginHelper.getInstance(getApplicationContext());
        twitterLogin = TwitterLoginHelper.getInstance();
        lineLogin = LineLoginManager.getInstance();

        // The Google helper is only built for the "google" platform; for any other platform it
        // stays null and every Google branch below is skipped. An init failure is only logged, and
        // the helper stays non-null.
        if (TextUtils.equals(platform, "google")) {
            googleLogin = new GoogleLoginHelper(this);
        }
        if (googleLogin != null) {
            try {
                googleLogin.init(this, null, extJson);
            } catch (GooglePlayServicesNotAvailableException e) {
                Logger.error(TAG, "init", e);
            }
        }

        loginType = intent.getStringExtra("login_type");


        allowSubscription = intent.getIntExtra("allow_subscription", 0);

        // An unavailable platform finishes at once, before the listener and progress dialog are
        // set up.
        if (!socialManager.isPlatformAvailable(platform)) {
            this.finish();
        } else {
            socialManager.addSocialListener((SocialListener) this);
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(com.ss.android.ad.R.string.ss_authorize_title));
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            loginPending = true;
        }

    }

    /**
     * After the first launch, a resume with no activity result since the last one means the user
     * came back without an outcome, so the screen finishes. Example: Facebook returns,
     * onActivityResult sets resultReceived, and this resume clears the flag and waits for
     * onAuthResult.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!loginPending) {
            if (!resultReceived) {
                this.finish();
            } else {
                resultReceived = false;
            }
        } else {
            loginPending = false;
            Logger.debug(TAG, "onResume: mProgressDialog show");

            if ("facebook".equals(platform)) {
                facebookLogin.login(this, facebookCallback, publishActions);
            } else if ("twitter".equals(platform)) {
                twitterLogin.login(this, twitterCallback);
            } else if ("google".equals(platform)) {
                if (googleLogin != null) {
                    try {
                        googleLogin.signIn();
                    } catch (GooglePlayServicesNotAvailableException e) {
                        Logger.error(TAG, "onResume", e);
                        reportLoginResult("failed", "token", e.toString());
                        onBackPressed();
                    }
                }
            } else if ("line".equals(platform)) {
                Logger.debug(TAG, "start login line");
                // A false return means the LINE flow could not start, so the screen closes without
                // reporting a result.
                if (!lineLogin.login(this, lineCallback)) {
                    onBackPressed();
                }
            } else if ("phone".equals(platform)) {
                // If the phone flow cannot start, the screen finishes directly, without reporting
                // a result.
                if (!PhoneLoginHelper.startLogin(this, phoneCallback)) {
                    finish();
                }
            } else {
                // Any platform name not matched above falls through to the web flow, whose result
                // returns with request code 32972.
                startWebOAuth();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Paired with onStart, which shows the dialog again on each restart for platforms other
        // than Facebook.
        progressDialog.dismiss();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both flags are set before dispatching, so the onResume that follows this result does not
        // finish the activity.
        loginPending = false;
        resultReceived = true;
        if (requestCode == 64206) {
            // If the platform is already bound, RESULT_OK is returned at once and the result is
            // not passed to the SDK.
            if (socialManager.isPlatformBound(platform)) {
                setResult(Activity.RESULT_OK);
                onBackPressed();
            } else {
                facebookLogin.onActivityResult(requestCode, resultCode, data);
            }
        } else if (requestCode == twitterLogin.getRequestCode()) {
            if (socialManager.isPlatformBound(platform)) {
                setResult(Activity.RESULT_OK);
                onBackPressed();
            } else {
                twitterLogin.onActivityResult(requestCode, resultCode, data);
            }
        } else if (requestCode == 64207) {
            if (socialManager.isPlatformBound(platform)) {
                setResult(Activity.RESULT_OK);
                onBackPressed();
            } else if (googleLogin != null) {
                try {
                    googleLogin.onActivityResult(requestCode, resultCode, data, googleCallback);
                } catch (GooglePlayServicesNotAvailableException e) {
                    Logger.error(TAG, "onActivityResult error", e);
                }
            }
        } else if (requestCode == 32972) {
            // A repeat-bind error is returned as RESULT_CANCELED with "repeat_bind_error" set.
            // Otherwise, a false return from handleOAuthResult closes the screen, and a true
            // return leaves it open.
            if (socialManager.isRepeatBindError(resultCode, data)) {
                Intent intent = new Intent();
                intent.putExtra("repeat_bind_error", true);
                setResult(Activity.RESULT_CANCELED, intent);
                onBackPressed();
            } else if (!socialManager.handleOAuthResult(this, resultCode, data)) {
                onBackPressed();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    void startWebOAuth() {
        // Uses the request code 32972, which onActivityResult checks to send the web result to
        // handleOAuthResult.
        String url = SocialAccountManager.getAuthUrl(platform);
        Intent intent = new Intent(this, WebOAuthActivity.class);
        intent.setData(Uri.parse(url));
        startActivityForResult(intent, 32972);
    }

    /**
     * Entry point for the non-Google paths, which have no server auth code and so pass null for
     * it.
     */
    void login(String token, String secret, String expiredIn, String userId, String eventLoginType) {
        loginWithGoogleAuthCode(token, secret, expiredIn, userId, eventLoginType, null);
    }

    void loginWithGoogleAuthCode(String token, String secret, String expiredIn, String userId, String eventLoginType,
            String authCode) {
        // Sends the platform from the intent, the shared eventParams and allowSubscription
        // together with the credentials.
        socialManager
                .login(this, eventParams, platform, token, secret, expiredIn, userId, eventLoginType, allowSubscription,
                        authCode);
    }

    @Override
    public void onAuthResult(boolean success, int errorCodeOrInfo) {
        // A bound platform counts as done: it returns RESULT_OK, and adds "auth_ext_value" only
        // when success is true.
        if (socialManager.isPlatformBound(platform)) {
            Intent intent = new Intent();
            if (success) {
                intent.putExtra("auth_ext_value", errorCodeOrInfo);
            }
            setResult(Activity.RESULT_OK, intent);
            onBackPressed();
        } else {
            // The fail-bind string id is answered like a repeat bind from the web path, with
            // RESULT_CANCELED and "repeat_bind_error".
            if (errorCodeOrInfo == com.ss.android.ad.R.string.ss_states_fail_bind_account) {
                Intent intent = new Intent();
                intent.putExtra("repeat_bind_error", true);
                setResult(Activity.RESULT_CANCELED, intent);
                onBackPressed();
            } else {
                if (!success) {
                    int errorCode = errorCodeOrInfo;
                    // A session-expire failure on a connection that is neither NONE nor WIFI, such
                    // as mobile data, shows the try-wifi message instead.
                    if (errorCode == com.ss.android.ad.R.string.ss_states_fail_session_expire) {
                        NetworkUtils.NetworkType type = com.ss.android.network.utils.NetworkUtils.getNetworkType(this);
                        if (type != NetworkUtils.NetworkType.NONE && type != NetworkUtils.NetworkType
                                .WIFI) {
                            errorCode = com.ss.android.ad.R.string.ss_states_fail_session_expire_try_wifi;
                        }
                    }
                    ViewUtils.showToast(this, errorCode);
                }
                onBackPressed();
            }
        }
    }

    /**
     * Overridden to only finish, guarded by isFinishing, so the several result paths that call it
     * cannot finish the screen twice.
     */
    @Override
    public void onBackPressed() {
        if (!isFinishing()) {
            finish();
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Facebook is the only platform that skips the progress dialog.
        if (!platform.equals("facebook")) {
            progressDialog.show();
        }
    }

    /**
     * Message 13 restarts the web OAuth flow; messages that arrive after the view is no longer
     * valid are dropped.
     */
    @Override
    public void handleMsg(Message msg) {
        if (!isViewValid()) {
            return;
        }
        switch (msg.what) {
            case 13:
                startWebOAuth();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // socialManager is still null when initViews never ran.
        if (socialManager != null) {
            socialManager.removeSocialListener((SocialListener) this);
        }

        if (googleLogin != null) {
            try {
                googleLogin.release(this);
            } catch (GooglePlayServicesNotAvailableException e) {
                e.printStackTrace();
            }
        }
    }
}
