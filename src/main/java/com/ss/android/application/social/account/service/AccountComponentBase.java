/*
 * Holds the per-platform account clients, SSO handler, event and statistics callbacks, service
 * client and web bridge that the account layer is configured with, on a service holder typed to
 * AccountWebBridge. Each setter only stores a reference for the matching getter, with no checks,
 * so a getter returns null until its setter has run. setPlaceholderClient also initializes the
 * PlaceholderClientImpl singleton with the context, which getContext always takes from
 * AccountManager.
 */
package com.ss.android.application.social.account.service;

import android.content.Context;

import com.ss.android.application.social.account.AccountManager;
import com.ss.android.application.social.account.AccountWebBridge;
import com.ss.android.application.social.account.config.AccountEventListener;
import com.ss.android.application.social.account.core.AccountServiceHolder;
import com.ss.android.application.social.account.delegate.statistics.AccountStatisticsCallback;
import com.ss.android.application.social.account.delegate.sso.SsoHandler;
import com.ss.android.application.social.account.client.email.EmailApi;
import com.ss.android.application.social.account.client.facebook.FacebookPermissionsApi;
import com.ss.android.application.social.account.client.google.GoogleAccountApi;
import com.ss.android.application.social.account.client.line.LineAccountApi;
import com.ss.android.application.social.account.client.placeholder.PlaceholderClient;
import com.ss.android.application.social.account.client.placeholder.PlaceholderClientImpl;
import com.ss.android.application.social.account.client.twitter.TwitterConfig;

/**
 * Account component provider
 */
public abstract class AccountComponentBase extends AccountServiceHolder<AccountWebBridge> {
    /* Other platform APIs registered */
    private GoogleAccountApi googleApi;
    private FacebookPermissionsApi facebookApi;
    private TwitterConfig twitterConfig;
    private PlaceholderClient placeholderClient;
    private EmailApi emailApi;
    private LineAccountApi lineApi;
    private AccountStatisticsCallback statisticsCallback;

    private SsoHandler ssoHandler;
    private AccountEventListener eventListener;
    private AccountServiceClient serviceClient;

    /**
     * Protected so subclasses can read it directly; AccountConfigProvider returns it from
     * getDefaultBridge.
     */
    protected AccountWebBridge webBridge;

    /* API accessors */
    public void setWebBridge(AccountWebBridge webBridge) {
        // Replaces the stored bridge; null is accepted and simply stored.
        this.webBridge = webBridge;
    }

    public AccountWebBridge getWebBridge() {
        return webBridge;
    }

    public void setGoogleApi(GoogleAccountApi api) {
        this.googleApi = api;
    }

    public GoogleAccountApi getGoogleApi() {
        return googleApi;
    }

    public void setFacebookApi(FacebookPermissionsApi facebookApi) {
        this.facebookApi = facebookApi;
    }

    public FacebookPermissionsApi getFacebookApi() {
        return facebookApi;
    }

    public void setTwitterConfig(TwitterConfig config) {
        this.twitterConfig = config;
    }

    public TwitterConfig getTwitterConfig() {
        return twitterConfig;
    }

    public void setPlaceholderClient(PlaceholderClient client) {
        // Stores the given client, then initializes the PlaceholderClientImpl singleton rather
        // than the passed client.
        placeholderClient = client;

        // Runs on every call and reads getContext() at that moment.
        PlaceholderClientImpl.getInstance().initialize(getContext());
    }

    public PlaceholderClient getPlaceholderClient() {
        return placeholderClient;
    }

    public void setEmailApi(EmailApi api) {
        this.emailApi = api;
    }

    public EmailApi getEmailApi() {
        return emailApi;
    }

    public void setStatisticsCallback(AccountStatisticsCallback callback) {
        this.statisticsCallback = callback;
    }

    public AccountStatisticsCallback getStatisticsCallback() {
        return statisticsCallback;
    }

    public void setSsoHandler(SsoHandler handler) {
        this.ssoHandler = handler;
    }

    public SsoHandler getSsoHandler() {
        return ssoHandler;
    }

    public void setEventListener(AccountEventListener listener) {
        this.eventListener = listener;
    }

    public AccountEventListener getEventListener() {
        return eventListener;
    }

    /**
     * Always the application context from AccountManager, never an activity, so it cannot leak an
     * activity.
     */
    @Override
    public Context getContext() {
        return AccountManager.getInstance().getContext();
    }

    public LineAccountApi getLineApi() {
        return lineApi;
    }

    public void setServiceClient(AccountServiceClient serviceClient) {
        // Stores the client exposing bind and unbind; no other method here calls it.
        this.serviceClient = serviceClient;
    }

    public AccountServiceClient getServiceClient() {
        return serviceClient;
    }
}
