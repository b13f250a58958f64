package com.ss.android.framework.hybird;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The app's WebView, as layouts and pages name it.
 */
public class SSWebView extends WebView {
    /**
     * The constructors mirror WebView's, so layouts can inflate it with or without a style
     * attribute.
     */
    public SSWebView(Context context) {
        super(context);
    }

    public SSWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SSWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
