/*
 * Base for URL interceptors, giving a default that intercepts nothing and context access through a
 * weak reference.
 */
package com.ss.android.framework.urlhandler;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import java.lang.ref.WeakReference;
import java.util.Map;

public abstract class BaseWebUrlHandler implements WebUrlInterceptor {
    protected WeakReference<Context> contextRef;
    /**
     * Static, so every handler of every subclass shares one host map.
     */
    protected static Map<String, Boolean> hostWhitelist = new androidx.collection.ArrayMap<>();

    @Override
    public boolean shouldIntercept(Uri uri) {
        return false;
    }

    protected Context getContext() {
        return contextRef != null ? contextRef.get() : null;
    }

    /**
     * Null when the context is gone or is not an Activity, such as an application context.
     */
    protected Activity getActivity() {
        Context context = contextRef != null ? contextRef.get() : null;
        if (context == null) {
            return null;
        }
        return (context instanceof Activity) ? (Activity) context : null;
    }
}
