/*
 * Callbacks a detail web view host implements for page progress, errors, status and navigation
 * changes, full-screen custom views and JavaScript prompts, plus lookups for network resources by
 * scheme and for the host Activity.
 */
package com.ss.android.application.article.detail.newdetail;

import android.app.Activity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.ss.android.network.NetworkResponse;

public interface DetailWebListener {
  void onLoadStarted();

  void onProgressChanged(WebView view, int progress, int total);

  void onReceivedError(WebView view, int statusCode, String error, String url, int errorCode);

  void onPageStatus(WebView view, String url, int status);

  void onNavigationChanged(WebView view, String url, boolean canGoBack, boolean canGoForward);

  NetworkResponse getNetworkResource(String scheme);

  void onShowCustomView(View view, WebChromeClient.CustomViewCallback customViewCallback);

  void onHideCustomView();

  Activity getActivity();

  boolean onJsPrompt(WebView view, String payload, int callback);

  void onPageProgress(WebView view, String url, int progress);
}
