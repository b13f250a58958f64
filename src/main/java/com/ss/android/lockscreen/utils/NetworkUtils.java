package com.ss.android.lockscreen.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    /**
     * True while an active network is connected; any failure to ask counts as no network.
     */
    public static boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            // Connected, not just connecting; this does not check that the network reaches the
            // internet.
            return info != null && info.isConnected();
        } catch (Exception e) {
            return false;
        }
    }
}
