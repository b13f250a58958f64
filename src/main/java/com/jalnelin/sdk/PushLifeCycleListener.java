/*
 * Process-wide singleton that fans out push lifecycle callbacks, namely service create, start and
 * destroy, to registered listeners in the order they were added. MessageDepend hands this instance
 * to the push SDK, so anything added here receives those SDK events. Null listeners are ignored on
 * add and remove.
 */
package com.jalnelin.sdk;

import android.content.Context;
import android.content.Intent;

import com.ss.android.message.IPushLifeCycleListener;

import java.util.ArrayList;
import java.util.List;

public class PushLifeCycleListener implements IPushLifeCycleListener {
    /**
     * Duplicates are kept. A listener added twice is called twice, and one remove call drops only
     * its first entry, since ArrayList.remove(Object) removes a single match.
     */
    private List<IPushLifeCycleListener> mIPushLifeCycleListeners = new ArrayList<>();
    private static PushLifeCycleListener sPushLifeCycleListener = null;

    /**
     * The synchronized method and the inner block use the same class lock, so the lazy creation
     * happens only once.
     */
    public static synchronized PushLifeCycleListener getInstance() {
        PushLifeCycleListener pushLifeCycleListener;
        synchronized (PushLifeCycleListener.class) {
            if (sPushLifeCycleListener == null) {
                sPushLifeCycleListener = new PushLifeCycleListener();
            }
            pushLifeCycleListener = sPushLifeCycleListener;
        }
        return pushLifeCycleListener;
    }

    private PushLifeCycleListener() {
    }

    public void addPushLifeCycleListener(IPushLifeCycleListener iPushLifeCycleListener) {
        if (iPushLifeCycleListener != null) {
            this.mIPushLifeCycleListeners.add(iPushLifeCycleListener);
        }
    }

    public void removePushLifeCycleListener(IPushLifeCycleListener iPushLifeCycleListener) {
        if (iPushLifeCycleListener != null) {
            this.mIPushLifeCycleListeners.remove(iPushLifeCycleListener);
        }
    }

    @Override // com.ss.android.message.IPushLifeCycleListener
    public void onNotifyServiceCreate(Context context) {
        // Index loop that rereads size on each pass; listeners run in the order they were added.
        for (int i = 0; i < this.mIPushLifeCycleListeners.size(); i++) {
            this.mIPushLifeCycleListeners.get(i).onNotifyServiceCreate(context);
        }
    }

    @Override // com.ss.android.message.IPushLifeCycleListener
    public void onNotifyServiceStart(Intent intent) {
        for (int i = 0; i < this.mIPushLifeCycleListeners.size(); i++) {
            this.mIPushLifeCycleListeners.get(i).onNotifyServiceStart(intent);
        }
    }

    @Override // com.ss.android.message.IPushLifeCycleListener
    public void onNotifyDestroy() {
        for (int i = 0; i < this.mIPushLifeCycleListeners.size(); i++) {
            this.mIPushLifeCycleListeners.get(i).onNotifyDestroy();
        }
    }
}
