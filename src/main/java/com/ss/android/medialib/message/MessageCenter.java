package com.ss.android.medialib.message;

/**
 * Hands the native renderer's messages to one listener; messages with no listener set are dropped.
 */
public class MessageCenter {
    private static Listener sListener;
    private static boolean sInitialized;

    public static synchronized void init() {
        sInitialized = true;
    }

    public static synchronized void destroy() {
        sInitialized = false;
        // Clears the listener too, so after a later init, setListener must be called again.
        sListener = null;
    }

    public static synchronized void setListener(Listener listener) {
        sListener = listener;
    }

    /** Called by the renderer for each message it posts. */
    public static void onNativeCallback(int msgType, int when, int arg, String desc) {
        Listener listener;
        synchronized (MessageCenter.class) {
            // The listener is read under the lock but called outside it, so the lock is not held
            // while it runs. Messages before init or after destroy are dropped.
            listener = sInitialized ? sListener : null;
        }
        if (listener != null) {
            listener.onMessageReceived(msgType, when, arg, desc);
        }
    }

    public interface Listener {
        void onMessageReceived(int msgType, int when, int arg, String desc);
    }
}
