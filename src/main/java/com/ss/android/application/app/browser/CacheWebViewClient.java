/*
 * Forwards page events from a WebView to a DetailWebListener held weakly, adding the position
 * given at construction so one listener can tell several WebViews apart. If the listener has been
 * collected, events are dropped and URL overrides return false, so the WebView loads normally.
 * History updates also clear back-forward history once a page tagged for clearing is reached, and
 * report whether this is the first history update for that view. SSL errors cancel the load.
 */
package com.ss.android.application.app.browser;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import com.bytedance.common.utility.Logger;
import com.alvabex.buzzvideo.R;
import com.ss.android.application.app.browser.gecko.GeckoWebClient;
import com.ss.android.application.app.core.WebViewHelper;
import com.ss.android.application.article.detail.newdetail.DetailWebListener;
import com.ss.android.framework.IntentHelper;

import java.lang.ref.WeakReference;

/**
 * 通过缓存渲染的webView的client
 */
public class CacheWebViewClient extends GeckoWebClient {

  private static final String TAG = "d";

  /**
   * Always set by the constructor; passed with each listener call.
   */
  public int position = -1;

  public CacheWebViewClient(DetailWebListener listener, int position) {
    ownerRef = new WeakReference<>(listener);
    this.position = position;
  }

  /**
   * Weak, so the client does not keep the listener's screen alive.
   */
  final WeakReference<DetailWebListener> ownerRef;
  volatile String lastUrl;

  @Override
  public void onLoadResource(WebView view, String resourceUrl) {
    if (Logger.isDebug() && !IntentHelper.isNativeScheme(resourceUrl)) {
      Logger.debug(TAG, "onLoadResource " + resourceUrl);
    }
  }

  @Override
  public void onPageStarted(WebView webView, String url, Bitmap favicon) {
    super.onPageStarted(webView, url, favicon);
    DetailWebListener listener = ownerRef.get();
    if (listener != null) {
      listener.onPageProgress(webView, url, position);
    }
  }

  @Override
  public boolean shouldOverrideUrlLoading(WebView webView, String url) {
    DetailWebListener listener = ownerRef.get();
    if (listener != null) {
      // The listener's answer decides whether the WebView loads the URL: true means the listener
      // has taken it.
      return listener.onJsPrompt(webView, url, position);
    } else {
      return false;
    }
  }

  @Override
  public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
    DetailWebListener listener = ownerRef.get();
    if (listener != null) {
      listener.onReceivedError(webView, errorCode, description, failingUrl, position);
    }
  }

  @Override
  public void onPageFinished(WebView webView, String url) {
    DetailWebListener listener = ownerRef.get();
    if (listener != null) {
      listener.onPageStatus(webView, url, position);
    }
  }

  @Override
  public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
    super.doUpdateVisitedHistory(view, url, isReload);
    if (Logger.isDebug()) {
      Logger.info(TAG, "doUpdateVisitedHistory " + url + " " + isReload);
    }
    logHistoryEvent(view, "updateHistory");

    // Clear the history once the page tagged for clearing has been reached
    String originalUrl = view.getOriginalUrl();
    // The clear tag is removed once reached, so history is cleared at most once per tagging.
    if (originalUrl != null && originalUrl.equals(view.getTag(R.id.webview_clear_history_key))) {
      if (view.canGoBack() || view.canGoForward()) {
        view.clearHistory();
      }
      view.setTag(R.id.webview_clear_history_key, null);
      logHistoryEvent(view, "updateHistory-clear");
    }
    DetailWebListener listener = ownerRef.get();
    if (listener != null) {
      // The last argument is true only on the view's first history update, since the tag is set to
      // TRUE just after.
      listener.onNavigationChanged(view, url, isReload, view.getTag(R.id.webview_history_key) != Boolean.TRUE);
    }
    view.setTag(R.id.webview_history_key, Boolean.TRUE);
  }

  @Override
  public void onScaleChanged(WebView webView, float old, float newScale) {
    super.onScaleChanged(webView, old, newScale);
  }

  @Override
  public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
    // Every certificate error cancels the load, and the page is not shown.
    handler.cancel();
  }

  static void logHistoryEvent(WebView webView, String hook) {
    WebViewHelper.unusedHook(webView, TAG, hook);
  }
}
