package com.ss.android.article.ugc.event;

import java.util.Map;

/**
 * Receives the video maker's events (music choice, search, publish steps) for the app's statistics.
 */
public interface UgcMusicListener {

    /**
     * params may be null; UgcManager's listener then sends the event without JSON.
     */
    void logEvent(String event, Map<String, Object> params);
}
