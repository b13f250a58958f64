package com.ss.android.network.api;

import org.json.JSONObject;

/**
 * Base of the threads that call the app's API, with the checks of the API's JSON answer:
 * {"message": "success" | "error", "data": {...}}.
 */
public abstract class AbsApiThread extends Thread {

    public enum Priority {
        LOW, NORMAL, HIGH
    }

    /**
     * Volatile so a cancel() from another thread is seen by run().
     */
    private volatile boolean canceled;

    public AbsApiThread() {
        this("AbsApiThread", Priority.NORMAL);
    }

    public AbsApiThread(String name) {
        this(name, Priority.NORMAL);
    }

    public AbsApiThread(String name, Priority priority) {
        super(name);
        // NORMAL leaves the priority the thread inherited from the thread that created it.
        if (priority == Priority.LOW) {
            setPriority(Thread.MIN_PRIORITY);
        } else if (priority == Priority.HIGH) {
            setPriority(Thread.MAX_PRIORITY);
        }
    }

    /**
     * Marks the thread canceled; its run() checks isCanceled() and stops at its next check.
     */
    public void cancel() {
        canceled = true;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public static boolean isApiSuccess(JSONObject json) {
        // Only the exact "success" counts. A missing message reads as "" and means failure.
        return json != null && "success".equals(json.optString("message"));
    }

    /**
     * An error answer whose data names "session_expired": the user's login is no longer valid.
     */
    public static boolean isSessionExpired(JSONObject json) {
        // A success answer is never taken as expired, whatever its data holds.
        if (json == null || isApiSuccess(json)) {
            return false;
        }
        JSONObject data = json.optJSONObject("data");
        return data != null && "session_expired".equals(data.optString("name"));
    }

    /**
     * The answer's "has_more", given as a boolean or a number; the default when it is missing.
     */
    public static boolean getHasMore(JSONObject data, boolean defaultValue) {
        if (data == null || !data.has("has_more")) {
            return defaultValue;
        }
        Object value = data.opt("has_more");
        // Example: 1 gives true, while 0 and 0.5 give false, since 0.5 truncates to 0.
        if (value instanceof Number) {
            return ((Number) value).intValue() > 0;
        }
        // Here a boolean or the string "true"/"false" is read. Any other value, including JSON
        // null, gives the default.
        return data.optBoolean("has_more", defaultValue);
    }
}
