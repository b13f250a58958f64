// Stand-in for the outside com.bytedance.common.utility.handler.WeakHandler: a Handler that holds its IHandler weakly.
package com.bytedance.common.utility.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public class WeakHandler extends Handler {

    public interface IHandler {
        void handleMessage(Message msg);
    }

    /** Takes a message under either name: handleMessage hands it on to handleMsg unless overridden. */
    public interface WeakHandlerCallback extends IHandler {
        @Override
        default void handleMessage(Message msg) {
            handleMsg(msg);
        }

        default void handleMsg(Message msg) {
        }
    }

    private final WeakReference<IHandler> ref;

    public WeakHandler(IHandler handler) {
        this.ref = new WeakReference<>(handler);
    }

    public WeakHandler(Looper looper, IHandler handler) {
        super(looper);
        this.ref = new WeakReference<>(handler);
    }

    /** Messages that arrive after the IHandler is gone, or when there is none, are dropped. */
    @Override
    public void handleMessage(Message msg) {
        IHandler handler = ref.get();
        if (handler != null && msg != null) {
            handler.handleMessage(msg);
        }
    }
}
