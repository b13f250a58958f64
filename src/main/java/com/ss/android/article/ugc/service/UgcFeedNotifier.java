package com.ss.android.article.ugc.service;

/** Told by the video editor when a video was published, so the feed can show it. */
public interface UgcFeedNotifier {
    void onVideoPublished(boolean success);
}
