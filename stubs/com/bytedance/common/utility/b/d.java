// Stand-in for the outside shrunk com.bytedance.common.utility.b.d: a Handler that holds its callback weakly.
package com.bytedance.common.utility.b;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public class d extends Handler {

    public interface a_2 {
        void a(Message msg);
    }

    private final WeakReference<a_2> ref;

    public d(a_2 callback) {
        this.ref = new WeakReference<>(callback);
    }

    @Override
    public void handleMessage(Message msg) {
        a_2 callback = ref.get();
        if (callback != null && msg != null) {
            callback.a(msg);
        }
    }
}
