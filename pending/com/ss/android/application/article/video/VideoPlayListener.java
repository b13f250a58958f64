package com.ss.android.application.article.video;

import com.ss.android.application.article.article.Article;

/**
 * The download service as the pages that bind it see it: it saves the video of the article
 * handed to it.
 */
public interface VideoPlayListener {

    void onArticleChanged(Article article);

    /** Progress of a download: the video's key, what is done and the total. */
    interface PlayResultCallback {
        void onPlayResult(boolean success, String key, int progress, int total);
    }
}
