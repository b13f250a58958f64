package com.ss.android.framework.dns;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

/**
 * Whether a host whose system lookup failed may be retried through the static DNS table: only
 * while the device has a connected network, since without one no lookup can succeed.
 */
public class DnsFallbackPolicy {
    private static volatile DnsFallbackPolicy instance;

    private final Context context;

    private DnsFallbackPolicy(Context context) {
        // Only the application context is kept, so this process-wide instance holds no activity
        // alive.
        this.context = context.getApplicationContext();
    }

    /**
     * The first caller's context builds the one instance; contexts passed later are not used.
     */
    public static DnsFallbackPolicy getInstance(Context context) {
        if (instance == null) {
            synchronized (DnsFallbackPolicy.class) {
                if (instance == null) {
                    instance = new DnsFallbackPolicy(context);
                }
            }
        }
        return instance;
    }

    /**
     * An empty host is never retried; any other host is allowed exactly when a network is
     * connected.
     */
    public boolean allowsFallback(String host) {
        if (TextUtils.isEmpty(host)) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }
}
