// Stand-in for the push SDK (not served): a handler the app registers for received push messages.
package com.ss.android.newmedia.message;

import android.content.Context;

public interface IMessageHandler {

    void onMessageReceived(Context context, int id, String msgContent, int serviceId, String extraJson);

    void handleReceivedMessage(Context context, int id, String msgContent, int serviceId, String extraJson);

    String getName();
}
