// Stand-in for the app-log SDK's native request signer (libuserinfo, not served): it gives no signature.
package com.ss.android.common.applog;

public class UserInfo {

    public static String getUserInfo(int timestamp, String url, String[] data, String deviceId) {
        return null;
    }
}
