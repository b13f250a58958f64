package com.ss.android.application.social;

/** Whether a sign-in is running now; the sign-in screen clears it each time it opens. */
public final class SignInState {
    /**
     * volatile makes a write visible to other threads at once, without a lock.
     */
    private static volatile boolean active;

    private SignInState() {
    }

    public static void setActive(boolean value) {
        active = value;
    }
}
