/*
 * Passes load progress and fullscreen custom-view show and hide events to a DetailWebListener held
 * weakly, with the position given at construction. Once the listener is collected, these events
 * are dropped. Console messages go to the debug log only.
 */
package com.ss.android.application.app.browser;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.bytedance.common.utility.Logger;
import com.ss.android.application.article.detail.newdetail.DetailWebListener;
import com.ss.android.framework.hybird.HybridWebChromeClient;

import java.lang.ref.WeakReference;

public class DetailChromeClient extends HybridWebChromeClient {

  final WeakReference<DetailWebListener> ownerRef;
  private int position;

  /**
   * The listener must be non-null: its activity is read at once for the superclass.
   */
  public DetailChromeClient(DetailWebListener listener, int position) {
    super(listener.getActivity());
    ownerRef = new WeakReference<>(listener);
    this.position = position;
  }

  @Override
  public void onProgressChanged(WebView webView, int newProgress) {
    DetailWebListener listener = ownerRef.get();
    if(listener != null) {
      listener.onProgressChanged(webView, newProgress, position);
    }
  }

  @Override
  public void onConsoleMessage(String message, int lineNumber, String sourceId) {
    if (Logger.isDebug()) {
      Logger.debug("DetailActivity", message + " -- line " + lineNumber);
    }
  }

  @Override
  public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
    // If the listener is gone, the callback is never invoked for this show request.
    DetailWebListener listener = ownerRef.get();
    if(listener != null) {
      listener.onShowCustomView(view, callback);
    }
  }

  @Override
  public void onHideCustomView() {
    DetailWebListener listener = ownerRef.get();
    if(listener != null) {
      listener.onHideCustomView();
    }
  }
}
