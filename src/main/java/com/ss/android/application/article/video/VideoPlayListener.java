package com.ss.android.application.article.video;

import com.ss.android.application.article.article.Article;
import com.ss.android.framework.statistic.context.EventParams;
import com.ss.android.videoCore.VideoCoreModel;

/**
 * The download service as the pages that bind it see it: it saves the video of the article
 * handed to it.
 */
public interface VideoPlayListener {

    /**
     * An implementation may ignore articles it cannot save; VideoDownloadService skips null and
     * videoless ones.
     */
    void onArticleChanged(Article article);

    /** Downloads the video at url into the download cache under key; progress comes as VideoPreloader.PreloadProgressEvent. */
    void onPlayRequested(String key, String url, VideoCoreModel.Position position, EventParams params);

    /** The download saved under key is no longer wanted. */
    void onUrlChanged(String key);

    /** Progress of a download: the video's key, what is done and the total. */
    interface PlayResultCallback {
        /**
         * A caller turning progress and total into a fraction must check total for 0.
         */
        void onPlayResult(boolean success, String key, int progress, int total);
    }
}
