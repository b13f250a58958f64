package com.ss.android.application.app.core.model;

/**
 * Per-caller counters and timing for one session; the id survives reset. For a feed category
 * (AppData keeps one per category and tab) it also holds the list's session: its view and session
 * times, the cursors of its top and bottom pages and when it was last refreshed or extended.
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
    public long viewTime;
    public long sessionTime;
    public String topCursor;
    public String bottomCursor;
    public long lastRefreshTime;
    public long lastLoadMoreTime;
    public boolean autoRefreshed;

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
        viewTime = 0;
        sessionTime = 0;
        topCursor = null;
        bottomCursor = null;
        lastRefreshTime = 0;
        lastLoadMoreTime = 0;
        autoRefreshed = false;
    }
}
