// Stand-in for the outside baselib's network check: the app sets the checker that answers whether the network is up.
package com.bytedance.frameworks.baselib.network;

import android.content.Context;

import com.bytedance.common.utility.NetworkUtils;

public class NetworkAvailability {

    public interface Checker {
        boolean isNetworkAvailable(Context context);
    }

    private static volatile Checker checker;

    public static void setChecker(Checker networkChecker) {
        checker = networkChecker;
    }

    /** The set checker's answer; without one, the connection state. */
    public static boolean isNetworkAvailable(Context context) {
        Checker current = checker;
        if (current != null) {
            return current.isNetworkAvailable(context);
        }
        return context != null && NetworkUtils.isNetworkAvailable(context);
    }
}
