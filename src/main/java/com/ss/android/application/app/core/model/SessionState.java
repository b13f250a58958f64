package com.ss.android.application.app.core.model;

/**
 * Per-caller counters and timing for one session; the id survives reset.
 */
public class SessionState {
    public final String id;
    public int count;
    public long firstTime;
    public long lastTime;
    public long duration;
    public long receivedBytes;
    public long sentBytes;
    public String title;
    public String url;
    public boolean ready;

    public SessionState(String caller) {
        this.id = caller;
    }

    /**
     * The ready flag is not cleared here.
     */
    public void reset() {
        count = 0;
        firstTime = 0;
        lastTime = 0;
        duration = 0;
        sentBytes = 0;
        receivedBytes = 0;
        url = null;
        title = null;
    }
}
