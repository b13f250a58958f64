package com.ss.android.application.app.bus;

import com.ss.android.framework.statistic.event.AppLogEvent;

/** Posted when a feed item is opened; the main page and its tips react to it. */
public class ClickCellEvent {
    /**
     * The fields start unset; the sender fills those that apply.
     */
    public String title;
    public String category;
    public boolean fullScreen;
    public boolean video;
    public AppLogEvent viewEvent;
    /** Where the click came from, and the stat params the tips report their dismissal with. */
    public String source;
    public AppLogEvent eventParam;
    public AppLogEvent sourceParam;

    public boolean isVideo() {
        return video;
    }
}
