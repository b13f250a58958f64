/*
 * Web-view hooks that the account module uses, combined with the AccountService marker and
 * SocialAccountBusiness. An implementation is handed to AccountManager.setWebBridge, which stores
 * it in AccountConfigProvider.
 */
package com.ss.android.application.social.account;

import android.content.Context;
import android.webkit.WebView;

import com.ss.android.application.social.account.business.api.SocialAccountBusiness;
import com.ss.android.application.social.account.core.AccountService;

import java.util.Locale;
import java.util.Map;

public interface AccountWebBridge extends AccountService, SocialAccountBusiness {

    void setWebView(WebView webView);

    void loadUrl(String url, WebView webView);

    Locale getLocale();

    Map<String, String> getHeaders();

    void initWebView(final Context context, WebView webView);

    void pauseWebView(Context context, WebView webView);

    void destroyWebView(WebView webView);
}
