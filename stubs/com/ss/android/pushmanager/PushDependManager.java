// Stand-in for the push SDK (not served): holds the app's IPushDepend and the SDK's endpoint URLs under its prefix.
package com.ss.android.pushmanager;

public class PushDependManager {

    private static volatile IPushDepend sDepend;

    public static void setDepend(IPushDepend depend) {
        sDepend = depend;
    }

    public static IPushDepend getDepend() {
        return sDepend;
    }

    private static String url(String path) {
        IPushDepend depend = sDepend;
        String prefix = depend == null ? null : depend.iPrefix();
        if (prefix == null || prefix.isEmpty()) {
            return null;
        }
        return prefix + path;
    }

    public static String getSendTokenUrl() {
        return url("/cloudpush/update_token/");
    }

    public static String getUpdateSenderUrl() {
        return url("/cloudpush/update_sender/");
    }

    public static String getNotifyStatusUrl() {
        return url("/cloudpush/app_notice_status/");
    }
}
