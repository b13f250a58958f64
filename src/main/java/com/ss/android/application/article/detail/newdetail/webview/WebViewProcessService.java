/*
 * A bound service that exposes WebViewMessageHandler through a Messenger, so clients send preload
 * requests as Messages instead of calling methods. onCreate builds the handler on the application
 * context and wraps it in the Messenger, onBind hands out that Messenger's binder, and onDestroy
 * asks the handler to release every pooled WebView.
 */
package com.ss.android.application.article.detail.newdetail.webview;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Messenger;

import java.util.Map;
import java.util.WeakHashMap;

@SuppressLint("Registered")
public class WebViewProcessService extends Service {
    private WebViewMessageHandler mMessageHandler;
    private static WebViewProcessService instance = new WebViewProcessService();
    private Map<Context, Object> contextMap = new WeakHashMap<>();

    private Messenger mMessenger;

    @Override
    public void onCreate() {
        super.onCreate();
        mMessageHandler = new WebViewMessageHandler(getApplicationContext());
        mMessenger = new Messenger(mMessageHandler);
    }

    @Override
    public IBinder onBind(Intent intent) {
        if (mMessenger != null) {
            return mMessenger.getBinder();
        }
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mMessageHandler != null) {
            mMessageHandler.release();
        }
    }
}
