/*
 * Receives Messages sent to the WebView service and passes a URL from each message with what 1 to
 * the shared WebViewPool for preloading; other codes go to the base Handler. release() clears the
 * whole pool.
 */
package com.ss.android.application.article.detail.newdetail.webview;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

public class WebViewMessageHandler extends Handler {

    private WebViewPool processManager;

    WebViewMessageHandler(Context context) {
        processManager = WebViewPool.Companion.get(context);
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1: {
                // When the bundle has no MSG_WEB_URL, String.valueOf turns null into the text
                // "null", which is still handed to preload.
                loadUrl(String.valueOf(msg.getData().getString("MSG_WEB_URL")));
                break;
            }
            default: {
                super.handleMessage(msg);
                break;
            }
        }
    }

    private void loadUrl(String url) {
        if (processManager != null) {
            processManager.preload(url);
        }
    }

    public void release() {
        if (processManager != null) {
            processManager.releaseAll();
        }
    }
}
