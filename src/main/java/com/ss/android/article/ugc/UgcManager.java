package com.ss.android.article.ugc;

import com.ss.android.article.ugc.hint.FullScreenHint;

/**
 * The video maker's (UGC) settings and services, one instance for the app.
 */
public class UgcManager {

    private static final UgcManager INSTANCE = new UgcManager();

    /** The slide hint of the cut screen shows on the first three full-screen switches. */
    private final FullScreenHint fullScreenHint = new FullScreenHint(null, 3);

    public static UgcManager getInstance() {
        return INSTANCE;
    }

    public FullScreenHint getFullScreenHint() {
        return fullScreenHint;
    }
}
