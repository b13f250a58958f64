/*
 * Service variant on MessageReceiverServiceV21 that ignores onMessageReceived and routes
 * handleReceivedMessage to MessageHandler.handleMessage, so both service classes share one
 * processing path.
 */
package com.ss.android.application.app.notify;

import android.content.Context;

import com.ss.android.newmedia.message.MessageReceiverServiceV21;

public class MessageHandlerV21 extends MessageReceiverServiceV21 {

    @Override
    public void onMessageReceived(Context context, int id, String msgContent, int serviceId, String extraJson) {

    }

    @Override
    public void handleReceivedMessage(Context context, int id, String msgContent, int serviceId, String extraJson) {
        MessageHandler.handleMessage(context, id, msgContent, serviceId, extraJson);
    }
}
