/*
 * Process-wide singleton that implements AccountWebBridge by forwarding every bridge call to the
 * service returned by getService() from its AccountServiceHolder base. It gives the holder two
 * sources: findService returns the bridge stored through setWebBridge, and createService builds a
 * bridge whose methods do nothing and return false, zero, null or an empty array. WebOAuthActivity
 * reaches it through getInstance() to load URLs, manage WebView lifecycle, read the platform list
 * and send connect notices. It also exposes a fixed API namespace, config objects that nothing
 * here sets, a mutable platform config map, and checks for platform support and repeat-bind
 * results.
 */
package com.ss.android.application.social.account.service;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.ss.android.application.social.account.AccountWebBridge;
import com.ss.android.application.social.account.business.view.AuthResultListener;
import com.ss.android.application.social.utils.TopbuzzLoginPlatformProvider;
import com.ss.android.coremodel.PlatformItem;
import com.ss.android.framework.Singleton;
import com.ss.android.framework.statistic.context.EventParams;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class AccountConfigProvider extends AccountComponentBase implements AccountWebBridge{
    @Override
    public AccountWebBridge createService() {
        // A fresh no-op bridge is built on each call.
        return createNoOpBridge();
    }

    @Override
    public AccountWebBridge findService() {
        // Returns whatever setWebBridge stored, which may be null.
        return getDefaultBridge();
    }
    /** The app API's namespace in the account paths (/api/<namespace>/auth/...), as in BuzzApiUrls. */
    private static final String API_NAMESPACE = "830";

    /**
     * Settings of the account SDK, the passport service and a variant host, and each platform's
     * login config: this build is handed none, so the SSO paths of the app's own API are used.
     */
    private Object config;
    private Object passportConfig;
    private Object variantConfig;
    /**
     * Returned by reference from getPlatformConfig, so callers read and change entries in place.
     */
    private final Map<String, String> platformConfig = new HashMap<>();

    /**
     * Private, so instances come only from the Singleton below.
     */
    private AccountConfigProvider(){
    }

    public String getApiNamespace() {
        return API_NAMESPACE;
    }

    public Object getConfig() {
        return config;
    }

    public Object getPassportConfig() {
        return passportConfig;
    }

    public Object getVariantConfig() {
        return variantConfig;
    }

    public Map<String, String> getPlatformConfig() {
        return platformConfig;
    }

    /** Only the platforms the sign-in screens know how to show can be used. */
    public boolean isPlatformEnabled(String platform) {
        // A null name gives false without asking the platform provider; any other name is passed
        // through unchanged.
        return platform != null && TopbuzzLoginPlatformProvider.Companion.getInstance().isPlatformSupported(platform);
    }

    /** The browser bind came back refused because the account is already bound elsewhere. */
    public boolean isRepeatBindResult(int resultCode, Intent data) {
        // True only for a non-OK result code with a data intent whose "repeat_bind_error" extra is
        // true. For example, RESULT_CANCELED with the extra set gives true, while RESULT_OK gives
        // false whatever the extras.
        return resultCode != android.app.Activity.RESULT_OK && data != null
                && data.getBooleanExtra("repeat_bind_error", false);
    }

    /**
     * create() builds the one instance that getInstance() returns through instance.get().
     */
    private static Singleton<AccountConfigProvider> instance = new Singleton<AccountConfigProvider>() {

        @Override
        protected AccountConfigProvider create() {
            return new AccountConfigProvider();
        }
    };

    public static AccountConfigProvider getInstance(){
        return instance.get();
    }

    /**
     * Each call returns a new anonymous bridge. getHeaders and getLocale return null, getPlatforms
     * returns an empty array so WebOAuthActivity's platform loop finds nothing, and the void
     * methods, including loadUrl, do nothing.
     */
    public AccountWebBridge createNoOpBridge() {
        return new AccountWebBridge() {
            @Override
            public void setWebView(WebView webView) {

            }

            @Override
            public void initWebView(Context context, WebView webView) {

            }

            @Override
            public void loadUrl(String url, WebView webView) {

            }

            @Override
            public boolean handleActivityResult(int requestCode, Intent data) {
                return false;
            }

            @Override
            public boolean handleAuthResult(Context context, int platform, Intent data) {
                return false;
            }

            @Override
            public void pauseWebView(Context context, WebView webView) {

            }

            @Override
            public void destroyWebView(WebView webView) {

            }

            @Override
            public boolean isPlatformBound(String platform) {
                return false;
            }

            @Override
            public void attachView(AuthResultListener listener) {

            }

            @Override
            public void detachView(AuthResultListener listener) {

            }

            @Override
            public boolean canUnbindPlatform(String platform) {
                return false;
            }

            @Override
            public Map<String, String> getHeaders() {
                return null;
            }

            @Override
            public int getLoginType() {
                return 0;
            }

            @Override
            public PlatformItem[] getPlatforms() {
                return new PlatformItem[0];
            }

            @Override
            public void notifyPlatformConnected(Context context, PlatformItem platform) {

            }

            @Override
            public void sendLoginEvent(Context context, EventParams eventParams, String screenName, String type, String enterMethod, String inputType, String entryPointType, String placeholderEntryPoint, int result, String errorCode) {

            }

            @Override
            public Locale getLocale() {
                return null;
            }
        };
    }

    public AccountWebBridge getDefaultBridge() {
        // Null until setWebBridge is called on this instance.
        return getWebBridge();
    }

    /**
     * Every bridge method from here down passes its arguments unchanged to getService() and
     * returns that service's result.
     */
    @Override
    public void setWebView(WebView webView) {
        getService().setWebView(webView);
    }

    @Override
    public void initWebView(Context context, WebView webView) {
        getService().initWebView(context, webView);
    }

    @Override
    public void loadUrl(String url, WebView webView) {
        // Called by WebOAuthActivity in place of WebView.loadUrl.
        getService().loadUrl(url, webView);
    }

    @Override
    public void pauseWebView(Context context, WebView webView) {
        // Called by WebOAuthActivity from onPause with its WebView.
        getService().pauseWebView(context, webView);
    }

    @Override
    public void destroyWebView(WebView webView) {
        getService().destroyWebView(webView);
    }

    @Override
    public Map<String, String> getHeaders() {
        return getService().getHeaders();
    }

    @Override
    public int getLoginType() {
        return getService().getLoginType();
    }

    @Override
    public boolean isPlatformBound(String platform) {
        return getService().isPlatformBound(platform);
    }

    @Override
    public void attachView(AuthResultListener listener) {
        getService().attachView(listener);
    }

    @Override
    public void detachView(AuthResultListener listener) {
        getService().detachView(listener);
    }

    @Override
    public boolean canUnbindPlatform(String platform) {
        return getService().canUnbindPlatform(platform);
    }

    @Override
    public boolean handleActivityResult(int requestCode, Intent data) {
        return getService().handleActivityResult(requestCode, data);
    }

    @Override
    public boolean handleAuthResult(Context context, int platform, Intent data) {
        return getService().handleAuthResult(context, platform, data);
    }

    @Override
    public void sendLoginEvent(Context context, EventParams eventParams, String screenName, String type, String enterMethod, String inputType, String entryPointType, String placeholderEntryPoint, int result, String errorCode) {
        // All ten arguments are forwarded in the same order.
        getService().sendLoginEvent(context, eventParams, screenName, type, enterMethod, inputType, entryPointType, placeholderEntryPoint, result, errorCode);
    }

    @Override
    public PlatformItem[] getPlatforms() {
        // WebOAuthActivity walks this array to match the platform name from its URL.
        return getService().getPlatforms();
    }

    @Override
    public void notifyPlatformConnected(Context context, PlatformItem platform) {
        // Called by WebOAuthActivity when an OAuth callback carries a session key and the
        // recommend box is checked.
        getService().notifyPlatformConnected(context, platform);
    }

    @Override
    public Locale getLocale() {
        return getService().getLocale();
    }
}
