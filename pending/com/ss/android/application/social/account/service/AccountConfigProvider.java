package com.ss.android.application.social.account.service;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.ss.android.application.social.account.AccountWebBridge;
import com.ss.android.application.social.account.core.AccountService;
import com.ss.android.application.social.account.business.view.AuthResultListener;
import com.ss.android.coremodel.PlatformItem;
import com.ss.android.framework.Singleton;
import com.ss.android.framework.statistic.context.EventParams;

import java.util.Locale;
import java.util.Map;

/**
 * Singleton that forwards every AccountWebBridge call to the service chosen by
 * AccountServiceHolder.
 */
public class AccountConfigProvider extends AccountComponentBase implements AccountWebBridge{
    @Override
    public AccountService createService() {
        // Fallback bridge whose methods do nothing and return false, 0, null or an empty array.
        return createNoOpBridge();
    }

    @Override
    public AccountService findService() {
        // Uses the bridge set through setWebBridge; it may be null until one is set.
        return getDefaultBridge();
    }
    private AccountConfigProvider(){
    }

    /**
     * Built lazily on first getInstance; the private constructor stops other instances.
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
     * Callers of this bridge must handle null from getHeaders and getLocale. An empty platform
     * array means WebOAuthActivity never matches a platform.
     */
    public AccountWebBridge createNoOpBridge() {
        return new AccountWebBridge() {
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
        return getWebBridge();
    }

    @Override
    public void loadUrl(String url, WebView webView) {
        // Each method below delegates to getService(), so behaviour depends entirely on the
        // service that is active.
        getService().loadUrl(url, webView);
    }

    @Override
    public void pauseWebView(Context context, WebView webView) {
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
        getService().sendLoginEvent(context, eventParams, screenName, type, enterMethod, inputType, entryPointType, placeholderEntryPoint, result, errorCode);
    }

    @Override
    public PlatformItem[] getPlatforms() {
        return getService().getPlatforms();
    }

    @Override
    public void notifyPlatformConnected(Context context, PlatformItem platform) {
        getService().notifyPlatformConnected(context, platform);
    }

    @Override
    public Locale getLocale() {
        return getService().getLocale();
    }
}
