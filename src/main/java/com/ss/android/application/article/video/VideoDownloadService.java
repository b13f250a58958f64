package com.ss.android.application.article.video;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.video.preload.VideoPreloader;
import com.ss.android.framework.statistic.context.EventParams;
import com.ss.android.videoCore.VideoCoreModel;

/**
 * Saves article videos into the download cache for the pages bound to it; the proxy reports the
 * progress as VideoPreloader.PreloadProgressEvent.
 */
public class VideoDownloadService extends Service implements VideoPlayListener {

    /**
     * There is one binder for all clients, and getService returns this same instance, so every
     * bound page shares one service.
     */
    private final IBinder binder = new LocalBinder();

    public class LocalBinder extends Binder {
        public VideoDownloadService getService() {
            return VideoDownloadService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /** An article without a video is left alone. */
    @Override
    public void onArticleChanged(Article article) {
        if (article == null || article.mVideo == null) {
            return;
        }
        VideoPreloader.downloadArticle(this, article);
    }

    @Override
    public void onPlayRequested(String key, String url, VideoCoreModel.Position position, EventParams params) {
        VideoPreloader.preloadVideo(key, url);
    }

    /** The preloader cannot stop a download: it finishes into the cache, where the next share finds it. */
    @Override
    public void onUrlChanged(String key) {
    }
}
