/*
 * Adapts IMessageHandler to MessageHandler: handleReceivedMessage forwards to the static
 * MessageHandler.handleMessage, onMessageReceived does nothing, and getName returns a fixed label.
 */
package com.ss.android.application.app.notify;

import android.content.Context;

import com.ss.android.newmedia.message.IMessageHandler;

public class MessageHandleImpl implements IMessageHandler {
    @Override
    public void onMessageReceived(final Context context, final int id, final String msgContent, final int serviceId, final String extraJson) {

    }

    @Override
    public void handleReceivedMessage(Context context, int id, String msgContent, int serviceId, String extraJson) {
        MessageHandler.handleMessage(context, id, msgContent, serviceId, extraJson);
    }

    @Override
    public String getName() {
        return "MessageHandleImpl";
    }
}
