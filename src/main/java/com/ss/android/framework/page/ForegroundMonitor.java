package com.ss.android.framework.page;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Whether the app is in the foreground, as the activity lifecycle tracker reports it, and the
 * listeners told of each change. Until the first report the app counts as in the background.
 */
public class ForegroundMonitor {
    private static final ForegroundMonitor INSTANCE = new ForegroundMonitor();

    /**
     * Copy-on-write lets listeners be added or removed during a callback or from another thread.
     * Each loop iterates the list as it was at the start.
     */
    private final CopyOnWriteArrayList<ForegroundListener> mForegroundListeners =
            new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<AppStateListener> mStateListeners =
            new CopyOnWriteArrayList<>();
    /**
     * Volatile so isForeground reads the latest state on any thread.
     */
    private volatile boolean mBackground = true;

    public static ForegroundMonitor getInstance() {
        return INSTANCE;
    }

    public boolean isForeground() {
        return !mBackground;
    }

    public boolean isBackground() {
        return mBackground;
    }

    /**
     * Records the new state; background is true when the app has left the foreground. page is the
     * activity entered or left. Listeners hear only of real changes.
     */
    public void setForeground(boolean background, String page) {
        // A repeated report of the same state is ignored, so listeners never hear two foregrounds
        // in a row.
        if (mBackground == background) {
            return;
        }
        mBackground = background;
        // ForegroundListeners are told before AppStateListeners.
        for (ForegroundListener listener : mForegroundListeners) {
            if (background) {
                listener.onBackground(page);
            } else {
                listener.onForeground(page);
            }
        }
        for (AppStateListener listener : mStateListeners) {
            if (background) {
                listener.onEnterBackground(page);
            } else {
                listener.onEnterForeground(page);
            }
        }
    }

    public void addListener(ForegroundListener listener) {
        if (listener != null) {
            // A null listener is ignored, and adding the same listener twice keeps only one.
            mForegroundListeners.addIfAbsent(listener);
        }
    }

    public void removeListener(ForegroundListener listener) {
        mForegroundListeners.remove(listener);
    }

    public void addListener(AppStateListener listener) {
        if (listener != null) {
            mStateListeners.addIfAbsent(listener);
        }
    }

    public void removeListener(AppStateListener listener) {
        mStateListeners.remove(listener);
    }

    public interface ForegroundListener {
        void onForeground(String page);

        void onBackground(String page);
    }

    public interface AppStateListener {
        void onEnterForeground(String page);

        void onEnterBackground(String page);
    }
}
