// Stand-in for the Twitter Kit sign-in SDK: the signed-in sessions (none can be made here).
package com.twitter.sdk.android.core;

public class SessionManager<T> {
    private final T activeSession = null;

    /**
     * Always null, unlike Twitter Kit's stored session.
     */
    public T getActiveSession() {
        return activeSession;
    }
}
