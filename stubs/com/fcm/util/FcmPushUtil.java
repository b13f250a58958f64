// Stand-in for the push SDK's FCM token sender (no Firebase messaging on this machine): reports that no token could be had.
package com.fcm.util;

import android.content.Context;

import com.ss.android.pushmanager.IPushDepend;
import com.ss.android.pushmanager.PushDependManager;

public class FcmPushUtil {

    /** Error code of a failed token send, and the response code for an empty token. */
    private static final int MSG_SENT_TOKEN_FAIL = 10;
    private static final int RESP_TOKEN_EMPTY = -4;

    public static void sendToken(Context context, int triggeredBy) {
        IPushDepend depend = PushDependManager.getDepend();
        if (depend != null) {
            depend.onTokenSendResponse(MSG_SENT_TOKEN_FAIL, RESP_TOKEN_EMPTY, "no FCM token on this device", triggeredBy, null);
        }
    }
}
