// Stand-in for the outside com.bytedance.common.utility.handler.CallbackHandler: a Handler that hands each message to its callback, held weakly.
package com.bytedance.common.utility.handler;

import android.os.Looper;

import com.bytedance.common.utility.collection.WeakHandler;

public class CallbackHandler extends WeakHandler {

    public interface MessageCallback extends WeakHandler.IHandler {
    }

    public CallbackHandler(Looper looper, MessageCallback callback) {
        super(looper, callback);
    }
}
