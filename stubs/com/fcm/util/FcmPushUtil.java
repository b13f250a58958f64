// Stand-in for the push SDK's FCM token sender: FCM's registration service can't be reached here, so the token is this install's own random id (kept in the SDK's preferences); it posts the token with the ids the SDK keeps to the app's API (the depend's send-token URL) and hands the answer to the push depend.
package com.fcm.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.bytedance.common.utility.NetworkClient;
import com.ss.android.pushmanager.AppInfoProvider;
import com.ss.android.pushmanager.IPushDepend;
import com.ss.android.pushmanager.PushDependManager;
import com.ss.android.pushmanager.client.MessageAppManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class FcmPushUtil {

    /** Error codes of a token send, and the response codes of a failed one. */
    private static final int MSG_SENT_TOKEN_SUCCESS = 11;
    private static final int MSG_SENT_TOKEN_FAIL = 10;
    private static final int RESP_API_RESULT_FAILURE = -1;
    private static final int RESP_API_POST_FAILURE = -2;

    /** Posts this install's token and tells the depend how the send ended (on the calling thread). */
    public static void sendToken(Context context, int triggeredBy) {
        IPushDepend depend = PushDependManager.getDepend();
        String url = PushDependManager.getSendTokenUrl();
        if (depend == null || url == null) {
            return;
        }
        Map<String, String> params = new HashMap<>(MessageAppManager.inst().getSsids());
        AppInfoProvider app = MessageAppManager.inst().getAppInfo();
        if (app != null) {
            params.put("aid", String.valueOf(app.getAid()));
            params.put("app_name", app.getAppName());
            params.put("version_code", String.valueOf(app.getVersionCode()));
            params.put("channel", app.getTweakedChannel());
        }
        Map<String, String> extra = depend.extraCommonParams();
        if (extra != null) {
            params.putAll(extra);
        }
        Uri.Builder target = Uri.parse(url).buildUpon();
        for (Map.Entry<String, String> param : params.entrySet()) {
            target.appendQueryParameter(param.getKey(), param.getValue());
        }
        String request = "token=" + Uri.encode(token(context)) + "&push_type=fcm";
        try {
            String response = NetworkClient.getDefault().post(depend.filterUrl(context, target.build().toString()),
                    request.getBytes("UTF-8"),
                    Collections.singletonMap("Content-Type", "application/x-www-form-urlencoded"), null);
            String message = new JSONObject(response).optString("message");
            boolean success = "success".equals(message);
            depend.onTokenSendResponse(success ? MSG_SENT_TOKEN_SUCCESS : MSG_SENT_TOKEN_FAIL,
                    success ? 0 : RESP_API_RESULT_FAILURE, message, triggeredBy, request);
        } catch (Exception e) {
            depend.onTokenSendResponse(MSG_SENT_TOKEN_FAIL, RESP_API_POST_FAILURE, String.valueOf(e), triggeredBy, request);
        }
    }

    /** This install's token: made once and kept. */
    private static synchronized String token(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("push_fcm_token", Context.MODE_PRIVATE);
        String token = prefs.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            prefs.edit().putString("token", token).apply();
        }
        return token;
    }
}
