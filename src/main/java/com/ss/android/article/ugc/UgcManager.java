package com.ss.android.article.ugc;

import org.json.JSONObject;

import java.util.Map;

import com.ss.android.article.ugc.event.UgcMusicListener;
import com.ss.android.common.applog.AppLog;
import com.ss.android.article.ugc.hint.FullScreenHint;

/**
 * The video maker's (UGC) settings and services, one instance for the app.
 */
public class UgcManager {

    private static final UgcManager INSTANCE = new UgcManager();

    /** The slide hint of the cut screen shows on the first three full-screen switches. */
    private final FullScreenHint fullScreenHint = new FullScreenHint(null, 3);

    /** The video maker's events go to the app log. */
    private final UgcMusicListener musicListener = new UgcMusicListener() {
        @Override
        public void logEvent(String event, Map<String, Object> params) {
            AppLog.onEvent(null, event, params == null ? null : new JSONObject(params));
        }
    };

    public static UgcManager getInstance() {
        return INSTANCE;
    }

    public FullScreenHint getFullScreenHint() {
        return fullScreenHint;
    }

    public UgcMusicListener getMusicListener() {
        return musicListener;
    }
}
