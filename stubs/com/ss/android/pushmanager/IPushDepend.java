// Stand-in for the push SDK (not served): what the app hands the SDK so it can log, report and reach the app's servers.
package com.ss.android.pushmanager;

import android.content.Context;
import android.util.Pair;

import com.ss.android.message.IPushLifeCycleListener;

import java.util.Map;

import org.json.JSONObject;

public interface IPushDepend {

    void onEventV3(String event, JSONObject params);

    boolean usePushStaticReceivers();

    void tryHookInit(Context context);

    void onEvent(Context context, String category, String tag, String label, long value, long extValue, JSONObject extJson);

    void sendMonitor(Context context, String service, JSONObject data);

    String getGcmPayloadName();

    Pair<String, String> getAliyunPushConfig();

    Pair<String, String> getMiPushConfig();

    Pair<String, String> getMzPushConfig();

    int checkHttpRequestException(Throwable throwable, String[] remoteIp);

    IPushLifeCycleListener getIPushLifeCycleListener();

    void onClickNotPassThroughNotification(Context context, int id, String message, int type, String extra);

    String iPrefix();

    void onTokenSendResponse(int errorCode, int respCode, String message, int triggeredBy, String request);

    void handleUpdateSenderResponse(boolean success, String message, String request, String response);

    void handleNotifyStatusResponse(boolean success, String request, String response);

    Map<String, String> extraCommonParams();

    void handleException(Throwable throwable);

    Class<?> getMessageHandlerV21Class();

    boolean allowInterceptRedbadgeMessage();

    String filterUrl(Context context, String url);
}
