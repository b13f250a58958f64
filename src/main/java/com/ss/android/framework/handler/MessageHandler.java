package com.ss.android.framework.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A Handler that holds its page weakly, as an EventHandler (handleMsg) or a MessageCallback
 * (handleMessage); messages that arrive after it is gone are dropped.
 */
public class MessageHandler extends Handler {
    private final WeakReference<EventHandler> mEventHandlerRef;
    private final WeakReference<MessageCallback> mCallbackRef;

    /**
     * Runs on the calling thread's looper, or on the main looper when that thread has none.
     */
    public MessageHandler(EventHandler handler) {
        this(defaultLooper(), handler);
    }

    public MessageHandler(Looper looper, EventHandler handler) {
        super(looper);
        mEventHandlerRef = new WeakReference<>(handler);
        // Each constructor sets one target and leaves the other reference empty.
        mCallbackRef = new WeakReference<>(null);
    }

    public MessageHandler(MessageCallback callback) {
        this(defaultLooper(), callback);
    }

    public MessageHandler(Looper looper, MessageCallback callback) {
        super(looper);
        mEventHandlerRef = new WeakReference<>(null);
        mCallbackRef = new WeakReference<>(callback);
    }

    /**
     * myLooper() is null on a thread that never prepared a looper.
     */
    private static Looper defaultLooper() {
        return Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg == null) {
            return;
        }
        // Only one target is ever set; once it has been collected, the message is dropped.
        EventHandler handler = mEventHandlerRef.get();
        if (handler != null) {
            handler.handleMsg(msg);
            return;
        }
        MessageCallback callback = mCallbackRef.get();
        if (callback != null) {
            callback.handleMessage(msg);
        }
    }

    public interface EventHandler {
        void handleMsg(Message msg);
    }

    public interface MessageCallback {
        void handleMessage(Message msg);
    }
}
