package com.ss.android.framework.appstate;

/**
 * Whether app sessions are tracked, and the tracker's state for the session: whether the channel
 * picker puts the selected channel on top. The delayed init action sets both once at launch.
 */
public class SessionManager {
    private static final SessionManager INSTANCE = new SessionManager();

    private final Tracker mTracker = new Tracker();
    /**
     * Sessions are tracked until setEnabled(false). Volatile, so other threads see the change.
     */
    private volatile boolean mEnabled = true;

    public static SessionManager getInstance() {
        return INSTANCE;
    }

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public Tracker getTracker() {
        return mTracker;
    }

    public static class Tracker {
        /**
         * False until the init action sets it.
         */
        private volatile boolean mTopChannel;

        public void setTopChannel(boolean topChannel) {
            mTopChannel = topChannel;
        }

        public boolean isTopChannel() {
            return mTopChannel;
        }
    }
}
