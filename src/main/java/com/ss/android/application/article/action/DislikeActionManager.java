package com.ss.android.application.article.action;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the reports that could not be sent and sends them again on sync, in the background; those
 * that fail again wait for the next sync.
 */
public class DislikeActionManager {
    private static final DislikeActionManager INSTANCE = new DislikeActionManager();

    /**
     * Held only in memory; bodies still pending when the process ends are lost.
     */
    private final List<String> pending = new ArrayList<>();
    /**
     * Guarded by this object's lock, like pending; true while one sync thread runs.
     */
    private boolean syncing;

    public static DislikeActionManager getInstance() {
        return INSTANCE;
    }

    synchronized void addPending(String body) {
        pending.add(body);
    }

    public void sync(Context context) {
        final List<String> bodies;
        synchronized (this) {
            // A sync started while another runs returns at once; bodies added meanwhile wait for a
            // later sync.
            if (syncing || pending.isEmpty()) {
                return;
            }
            syncing = true;
            // The batch is copied and cleared under the lock, so bodies added during sending stay
            // pending and none is sent twice.
            bodies = new ArrayList<>(pending);
            pending.clear();
        }
        new Thread("DislikeActionSync") {
            @Override
            public void run() {
                List<String> failed = new ArrayList<>();
                for (String body : bodies) {
                    try {
                        if (!DislikeActionThread.send(body)) {
                            failed.add(body);
                        }
                    } catch (Exception e) {
                        failed.add(body);
                    }
                }
                // Failed bodies rejoin the end of the queue and syncing clears in one locked step.
                synchronized (DislikeActionManager.this) {
                    pending.addAll(failed);
                    syncing = false;
                }
            }
        }.start();
    }
}
