package com.ss.android.application.article.video;

import android.content.Context;

/**
 * The article player of VideoCenter's first two slots; it plays as ArticleVideoController does.
 */
public class ArticleVideoPlayer extends ArticleVideoController {
    /** The platform's player is always there, so any live context can show it. */
    public static boolean isSupported(Context context) {
        return context != null;
    }
}
