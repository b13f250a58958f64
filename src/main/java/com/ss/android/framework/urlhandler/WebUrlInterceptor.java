/*
 * Contract for web handlers: decide on a URI, then handle its loading.
 */
package com.ss.android.framework.urlhandler;

import android.net.Uri;
import android.webkit.WebView;

public interface WebUrlInterceptor {
    boolean shouldIntercept(Uri uri);

    boolean shouldOverrideUrlLoading(WebView view, Uri uri);
}
