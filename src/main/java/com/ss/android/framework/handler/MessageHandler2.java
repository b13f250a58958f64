package com.ss.android.framework.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A Handler that holds its callback weakly, so a pending message keeps no page alive; messages
 * that arrive after the callback is gone are dropped.
 */
public class MessageHandler2 extends Handler {
    private final WeakReference<MessageCallback> mCallbackRef;

    public MessageHandler2(MessageCallback callback) {
        // Falls back to the main looper when the calling thread has no looper.
        this(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper(), callback);
    }

    public MessageHandler2(Looper looper, MessageCallback callback) {
        super(looper);
        mCallbackRef = new WeakReference<>(callback);
    }

    @Override
    public void handleMessage(Message msg) {
        // A collected callback or a null message drops the message without notice.
        MessageCallback callback = mCallbackRef.get();
        if (callback != null && msg != null) {
            callback.handleMessage(msg);
        }
    }

    public interface MessageCallback {
        void handleMessage(Message msg);
    }
}
