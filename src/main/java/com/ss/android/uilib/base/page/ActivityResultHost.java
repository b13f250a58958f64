/*
 * Lets pages that start activities for results hand each result to registered listeners. Each host
 * owns one nested dispatcher and calls it from its onActivityResult.
 */
package com.ss.android.uilib.base.page;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public interface ActivityResultHost {

    void startActivityForResult(Intent intent, int requestCode);

    void addActivityResultListener(ActivityResultListener l);

    void removeActivityResultListener(ActivityResultListener l);

    class ActivityResultDispatcher {

        private List<ActivityResultListener> listeners = new ArrayList<>();
        private AtomicBoolean lastHandled = new AtomicBoolean(false);

        void addListener(ActivityResultListener l) {
            listeners.add(l);
        }

        void removeListener(ActivityResultListener l) {
            listeners.remove(l);
        }

        /**
         * Listeners are asked in registration order, and the first that returns true ends the
         * loop, so later listeners never see that result. lastHandled records whether any listener
         * claimed it.
         */
        boolean dispatchResult(int requestCode, int resultCode, Intent data) {
            for (ActivityResultListener l : listeners) {
                if (l.onActivityResult(requestCode, resultCode, data)) {
                    lastHandled.set(true);
                    return true;
                }
            }

            lastHandled.set(false);
            return false;
        }
    }

    interface ActivityResultListener {
        boolean onActivityResult(int requestCode, int resultCode, Intent data);
    }
}
