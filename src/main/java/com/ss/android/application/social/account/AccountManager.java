/*
 * Process-wide facade of the login module, reached through getInstance after init has stored the
 * application context. The setters store providers in AccountConfigProvider, where delegate
 * singletons such as SsoHandlerBusiness and AccountStatisticsBusiness look them up. Navigation
 * goes to a lazily built IntentNavigator, account operations go to the AccountBusinessImpl from
 * getAccountService, and platform clients come from AccountClientFactory by name. Because
 * getContext returns the stored context, init has to run before the first navigation or client
 * setup for those to get a non-null context.
 */
package com.ss.android.application.social.account;

import android.content.Context;
import android.os.Bundle;

import com.ss.android.application.social.account.business.callback.AuthCallback;
import com.ss.android.application.social.account.business.callback.AuthProgressListener;
import com.ss.android.application.social.account.business.navigation.IntentNavigator;
import com.ss.android.application.social.account.business.navigation.Navigator;
import com.ss.android.application.social.account.client.AccountClientFactory;
import com.ss.android.application.social.account.client.email.EmailApi;
import com.ss.android.application.social.account.client.email.view.EmailLoginTask;
import com.ss.android.application.social.account.client.facebook.FacebookPermissionsApi;
import com.ss.android.application.social.account.client.google.GoogleAccountApi;
import com.ss.android.application.social.account.client.google.util.GooglePlayServicesChecker;
import com.ss.android.application.social.account.client.placeholder.PlaceholderClient;
import com.ss.android.application.social.account.client.twitter.TwitterConfig;
import com.ss.android.application.social.account.service.AccountConfigProvider;
import com.ss.android.application.social.account.config.AccountEventListener;
import com.ss.android.application.social.account.delegate.sso.SsoHandler;
import com.ss.android.application.social.account.delegate.statistics.AccountStatisticsCallback;
import com.ss.android.application.social.login.LoginManager;
import com.ss.android.framework.Singleton;
import com.ss.android.framework.statistic.context.EventParams;
import com.fensanor.FlagHolder;

/**
 * Setting up the components used by the Login module.
 */
public class AccountManager extends AbstractAccount {

    /**
     * The constructor is private, so this holder's create is the only place an AccountManager is
     * made; getInstance returns the holder's value.
     */
    private static Singleton<AccountManager> instance = new Singleton<AccountManager>() {
        @Override
        protected AccountManager create() {
            return new AccountManager();
        }
    };

    private AccountManager() {
    }

    public static AccountManager getInstance() {
        return instance.get();
    }

    /**
     * Static so that init can be called before the instance exists; it is null until init runs,
     * and getContext returns it as it is.
     */
    private static Context appContext;

    public static void init(Context context) {
        // The application context is kept instead of the argument, so passing an Activity does not
        // keep that Activity referenced for the process lifetime.
        appContext = context.getApplicationContext();
    }

    /**
     * This and the setters below only store their argument in the shared AccountConfigProvider;
     * the delegate singletons read it there on each call and use a do-nothing default while it is
     * null.
     */
    public void setWebBridge(AccountWebBridge bridge) {
        AccountConfigProvider.getInstance().setWebBridge(bridge);
    }

    public void setGoogleApi(GoogleAccountApi apiSettings) {
        AccountConfigProvider.getInstance().setGoogleApi(apiSettings);
    }

    public void setFacebookApi(FacebookPermissionsApi facebookPermissionsApi) {
        AccountConfigProvider.getInstance().setFacebookApi(facebookPermissionsApi);
    }

    public void setTwitterConfig(TwitterConfig twitterConfig) {
        AccountConfigProvider.getInstance().setTwitterConfig(twitterConfig);
    }

    public void setPlaceholderClient(PlaceholderClient placeholderClient) {
        AccountConfigProvider.getInstance().setPlaceholderClient(placeholderClient);
    }

    public void setEmailApi(EmailApi emailApi) {
        AccountConfigProvider.getInstance().setEmailApi(emailApi);
    }

    public void setStatisticsCallback(AccountStatisticsCallback statisticsCallback) {
        AccountConfigProvider.getInstance().setStatisticsCallback(statisticsCallback);
    }

    public void setSsoHandler(SsoHandler ssoService) {
        AccountConfigProvider.getInstance().setSsoHandler(ssoService);
    }

    /**
     * Stored as the listener that AccountSessionBusiness forwards onLogin and onLogout to.
     */
    public void setEventListener(AccountEventListener ssoHandler) {
        AccountConfigProvider.getInstance().setEventListener(ssoHandler);
    }

    /**
     * Get Business Support
     */
    @Override
    public Navigator getBusiness() {
        // Same lazy cache as the base class: the navigator is made on the first call from
        // getContext at that moment, and then reused.
        if (businessCache == null) {
            businessCache = new IntentNavigator(getContext());
        }
        return businessCache;
    }

    /**
     * Gets the application context stored by {@link #init(Context)}.
     */
    @Override
    public Context getContext() {
        return appContext;
    }

    @Override
    public void launch(Context context, String target, Bundle args) {
        // Both Navigator methods pass straight to the cached navigator.
        getBusiness().launch(context, target, args);
    }

    @Override
    public boolean isOAuthActivity(Context activity) {
        return getBusiness().isOAuthActivity(activity);
    }

    public void setupClient(String channel) {
        // Looks up the client by provider name and initializes it with the stored application
        // context; attachClient below does the same with a context the caller supplies.
        AccountClientFactory.forProvider(channel).initialize(getContext());
    }

    public void attachClient(Context context, String channel) {
        AccountClientFactory.forProvider(channel).initialize(context);
    }

    /** Ends the named provider's session on this device. */
    public void clearPlatformSession(String platform) {
        AccountClientFactory.forProvider(platform).logout();
    }

    /**
     * Signs out of every provider's client, then tells the callback through onCancel, which its
     * callers take as the end of the logout.
     */
    public void logout(Context context, AuthCallback callback) {
        // Only these five names are signed out, one after another, before the callback runs.
        for (String platform : new String[]{"facebook", "google", "twitter", "line", "phone"}) {
            clearPlatformSession(platform);
        }
        // A null callback is allowed; the sessions are still cleared.
        if (callback != null) {
            callback.onCancel();
        }
    }

    public boolean isLoggedIn(Context context) {
        return GooglePlayServicesChecker.isPlayServicesAvailable(context);
    }

    public boolean isSsoEnabled() {
        return FlagHolder.enabled;
    }

    public boolean isSsoAvailable() {
        return FlagHolder.isActive();
    }

    /**
     * True only when both FlagHolder checks pass: the static enabled field and isActive().
     */
    public boolean isReady() {
        return isSsoEnabled() && isSsoAvailable();
    }

    public boolean isNetworkAvailable() {
        return LoginManager.isSupported();
    }

    @Override
    public void fetchUserInfo(Context context, String uid, int source,
            int loginType, Boolean isCertLogin,
            AuthProgressListener callback) {
        // This and the account methods below pass every argument unchanged to the
        // AccountBusinessListener from getAccountService, an AccountBusinessImpl created on first
        // use and then reused.
        getAccountService().fetchUserInfo(context, uid, source, loginType, isCertLogin, callback);
    }

    @Override
    public void bindPlatformWithStats(Context context, EventParams eventParams, int type,
            String platform, String token, String secret, String expiresIn, String msg,
            int source, String code, int loginType, String profile,
            AuthProgressListener callback) {
        getAccountService().bindPlatformWithStats(context, eventParams, type, platform, token,
                secret, expiresIn, msg, source, code,
                loginType, profile, callback);
    }

    @Override
    public void loginWithStats(Context context, EventParams eventParams,
            String platform, int type, String token, String secret, String expiresIn, String msg,
            String code, int source, String cancel, int loginType,
            String profile, AuthProgressListener callback) {
        getAccountService()
                .loginWithStats(context, eventParams, platform, type, token, secret, expiresIn, msg,
                        code, source, cancel, loginType, profile, callback);
    }

    @Override
    public void bindAccount(Context context, AuthCallback callback) {
        getAccountService().bindAccount(context, callback);
    }

    @Override
    public void startEmailLogin(Context context, String email,
            String password, EmailLoginTask.EmailLoginCallback callback, AuthProgressListener listener) {
        getAccountService().startEmailLogin(context, email, password, callback, listener);
    }

    @Override
    public void verifyAccount(Context context, String type, AuthCallback callback) {
        getAccountService().verifyAccount(context, type, callback);
    }

}
