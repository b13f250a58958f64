/*
 * Relays MessageCenter's message callback to one static Listener. init starts MessageCenter and
 * installs a relay that passes each message, with its four values in the order received, to
 * whichever listener is set at that moment; destroy shuts MessageCenter down and drops the
 * listener.
 */
package com.ss.android.medialib;

import com.ss.android.medialib.message.MessageCenter;

public class GPUProcessor {

    private static Listener sListener = null;

    public static void init() {
        MessageCenter.init();
        MessageCenter.setListener(new MessageCenter.Listener() {
            @Override
            public void onMessageReceived(int when, int self, int arg1, String arg2) {
                // The listener is read when each message arrives, so setListener works before or
                // after init; with none set, the message is dropped.
                if (sListener != null) {
                    sListener.onMessageReceived(when, self, arg1, arg2);
                }
            }
        });
    }

    public static void destroy() {
        MessageCenter.destroy();
        sListener = null;
    }

    public static void setListener(Listener listener) {
        sListener = listener;
    }

    public interface Listener {
        void onMessageReceived(int msgType, int when, int arg, String desc);
    }
}
