/*
 * Intercepts a URI when its host is a key in the shared hostWhitelist; the mapped Boolean is not
 * checked.
 */
package com.ss.android.framework.urlhandler;

import android.content.Context;
import android.net.Uri;

import java.lang.ref.WeakReference;

public abstract class HostWhitelistHandler extends BaseWebUrlHandler {
    public HostWhitelistHandler(Context context) {
        contextRef = new WeakReference<>(context);
    }

    @Override
    public boolean shouldIntercept(Uri uri) {
        if (uri == null) {
            return false;
        }
        // Any exception from reading the host yields false, as does a null URI.
        try {
            String host = uri.getHost();
            if (hostWhitelist.containsKey(host)) {
                return true;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }
}
